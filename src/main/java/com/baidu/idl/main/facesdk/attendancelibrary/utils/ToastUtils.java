/*
 * Shows a short toast with the given text. It must be called on a thread with a Looper, normally
 * the main thread.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
