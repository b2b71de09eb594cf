package com.tellalia.txb.erge.view.permission;

/**
 * A runtime permission a job needs: its name as the user reads it, the Android permission, and
 * what it is for (may be empty).
 */
public class PermissionRequest {
    public final String name;
    public final String permission;
    public final String reason;

    public PermissionRequest(String name, String permission, String reason) {
        this.name = name;
        this.permission = permission;
        this.reason = reason;
    }
}
