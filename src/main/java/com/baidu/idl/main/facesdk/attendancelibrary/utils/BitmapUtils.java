/*
 * Decodes an image file into a Bitmap. BitmapFactory returns null when the file cannot be decoded.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
