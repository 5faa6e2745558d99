/*
 * feature averages the luma over each of 64 grid cells of the face box; featureCompare gives the
 * Pearson correlation of two such grids, or 0 when either grid is flat.
 */
package com.baidu.idl.main.facesdk;

import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

/**
 * Stand-in for the face SDK's features (a native library that cannot be had): the luma of the face
 * box scaled to an 8 x 8 grid, compared by correlation (1 for the same picture).
 */
public class FaceFeature {
    private static final int GRID = 8;

    public byte[] feature(BDFaceImageInstance image, FaceInfo face) {
        byte[] feature = new byte[GRID * GRID];
        float left = face.centerX - face.width / 2, top = face.centerY - face.height / 2;
        for (int i = 0; i < feature.length; i++) {
            int x0 = (int) (left + face.width * (i % GRID) / GRID), x1 = (int) (left + face.width * (i % GRID + 1) / GRID);
            int y0 = (int) (top + face.height * (i / GRID) / GRID), y1 = (int) (top + face.height * (i / GRID + 1) / GRID);
            long sum = 0;
            int count = 0;
            for (int y = y0; y < Math.max(y1, y0 + 1); y++) {
                for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
                    sum += image.luma(x, y);
                    count++;
                }
            }
            feature[i] = (byte) (sum / count);
        }
        return feature;
    }

    public float featureCompare(byte[] feature1, byte[] feature2) {
        double mean1 = 0, mean2 = 0;
        for (int i = 0; i < feature1.length; i++) {
            mean1 += (feature1[i] & 0xff) / (double) feature1.length;
            mean2 += (feature2[i] & 0xff) / (double) feature2.length;
        }
        double cross = 0, var1 = 0, var2 = 0;
        for (int i = 0; i < feature1.length; i++) {
            double a = (feature1[i] & 0xff) - mean1, b = (feature2[i] & 0xff) - mean2;
            cross += a * b;
            var1 += a * a;
            var2 += b * b;
        }
        return var1 == 0 || var2 == 0 ? 0 : (float) (cross / Math.sqrt(var1 * var2));
    }
}
