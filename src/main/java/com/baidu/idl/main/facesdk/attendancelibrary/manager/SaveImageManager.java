/*
 * Converts an NV21 camera frame to ARGB pixels, builds a Bitmap and writes it as a JPEG at quality
 * 95 into an attendance folder under the app's files folder. init must run first to set that
 * folder; AttendanceFaceSDKManager.initDataBases calls it. Success or failure goes to an optional
 * listener.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.idl.main.facesdk.attendancelibrary.model.LivenessModel;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把相机帧（NV21）存为 JPEG 文件
 */
public class SaveImageManager {
    private static final SaveImageManager INSTANCE = new SaveImageManager();
    private File folder;

    public static SaveImageManager getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        folder = new File(context.getApplicationContext().getFilesDir(), "attendance");
        // The mkdirs result is not checked. If the folder is missing, opening the file fails and
        // the listener gets onFail.
        folder.mkdirs();
    }

    public void saveImage(LivenessModel livenessModel) {
        // 没有人脸的帧没有结果，不存
        if (livenessModel == null) {
            return;
        }
        // The file is named by the current time in milliseconds, so two saves in the same
        // millisecond write the same file.
        saveImage(livenessModel, String.valueOf(System.currentTimeMillis()), null);
    }

    public void saveImage(LivenessModel livenessModel, String name, SaveImageListener listener) {
        BDFaceImageInstance image = livenessModel.getBdFaceImageInstance();
        save(image.data, image.width, image.height, name, listener);
    }

    public void saveImageIo(byte[] nv21, int width, int height, SaveImageListener listener) {
        save(nv21, width, height, String.valueOf(System.currentTimeMillis()), listener);
    }

    private void save(byte[] nv21, int width, int height, String name, SaveImageListener listener) {
        // NV21 holds width*height luma bytes, then one interleaved V,U byte pair for each 2x2
        // pixel block. For 640x480, the pixel at x=3, y=5 uses luma byte 5*640+3 = 3203 and the
        // pair at 307200 + 2*640 + 2 = 308482.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                int luma = nv21[y * width + x] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                // Uses the BT.601 conversion, and each channel is rounded and clamped to 0..255.
                // For example, luma 250 with v 50 gives red 250 + 70.1 = 320.1, which is stored as
                // 255.
                pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(folder, name + ".jpg");
        boolean saved;
        // saved is false when compress fails or when the file cannot be opened or written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            saved = false;
        }
        if (listener != null) {
            if (saved) {
                listener.onSuccess(file.getAbsolutePath());
            } else {
                listener.onFail();
            }
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public interface SaveImageListener {
        void onSuccess(String path);

        void onFail();
    }
}
