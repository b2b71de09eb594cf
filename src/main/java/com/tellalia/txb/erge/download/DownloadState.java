package com.tellalia.txb.erge.download;

/**
 * A download's state, stored as value(). STARTED ranks above WAITING, so ordering by state
 * descending lists running items first.
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return ERROR;
    }
}
