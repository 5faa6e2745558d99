package com.baidu.idl.main.facesdk.model;

/**
 * Stand-in for the face SDK (a native library that cannot be had): an NV21 camera frame.
 */
public class BDFaceImageInstance {
    public final byte[] data;
    public final int height;
    public final int width;

    public BDFaceImageInstance(byte[] data, int height, int width) {
        this.data = data;
        this.height = height;
        this.width = width;
    }

    /** The luma of pixel (x, y). */
    public int luma(int x, int y) {
        return data[y * width + x] & 0xff;
    }
}
