package com.baidu.idl.main.facesdk;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face SDK's RGB liveness check (a native library that cannot be had): the
 * contrast of the luma inside the face box, from 0 to 1.
 */
public class FaceLive {
    public float silentLive(BDFaceImageInstance image, FaceInfo face) {
        int min = 255, max = 0;
        int left = (int) (face.centerX - face.width / 2), top = (int) (face.centerY - face.height / 2);
        for (int y = top; y < top + face.height; y++) {
            for (int x = left; x < left + face.width; x++) {
                min = Math.min(min, image.luma(x, y));
                max = Math.max(max, image.luma(x, y));
            }
        }
        return (max - min) / 255f;
    }
}
