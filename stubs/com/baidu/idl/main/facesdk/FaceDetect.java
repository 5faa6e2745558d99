package com.baidu.idl.main.facesdk;

import android.content.Context;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face SDK's detector (a native library that cannot be had): at most one face,
 * the box around the pixels whose luma stands more than 32 above the frame's mean.
 */
public class FaceDetect {
    public int initModel(Context context) {
        return 0;
    }

    public FaceInfo[] track(BDFaceImageInstance image) {
        long sum = 0;
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                sum += image.luma(x, y);
            }
        }
        long threshold = sum / ((long) image.width * image.height) + 32;
        int left = image.width, top = image.height, right = -1, bottom = -1;
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                if (image.luma(x, y) > threshold) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return new FaceInfo[0];
        }
        return new FaceInfo[]{new FaceInfo((left + right + 1) / 2f, (top + bottom + 1) / 2f,
                right - left + 1, bottom - top + 1)};
    }
}
