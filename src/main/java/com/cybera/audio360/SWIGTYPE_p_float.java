/*
 * Wraps a native float pointer as a raw long address, where zero means no pointer.
 */
package com.cybera.audio360;

/**
 * Helper class for wrapping C float pointers
 */
public class SWIGTYPE_p_float {

    public SWIGTYPE_p_float() {
        swigCPtr = 0;
    }

    public transient long swigCPtr;

    public SWIGTYPE_p_float(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
    }

    /**
     * Returns address zero for a null wrapper.
     */
    public static long getCPtr(SWIGTYPE_p_float obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

}
