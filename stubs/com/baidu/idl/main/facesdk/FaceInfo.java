package com.baidu.idl.main.facesdk;

/**
 * Stand-in for the face SDK (a native library that cannot be had): a tracked face, its box given
 * by its centre and size in image pixels.
 */
public class FaceInfo {
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;

    public FaceInfo(float centerX, float centerY, float width, float height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }
}
