package com.baidu.idl.main.facesdk;

import android.content.Context;

/**
 * Stand-in for the face SDK's licence step (a native library that cannot be had): it always
 * refuses; no licence can be had here.
 */
public class FaceAuth {
    public void initLicense(Context context, Callback callback) {
        callback.onResponse(-1, "license refused: the face SDK stand-in holds no licence");
    }

    public interface Callback {
        void onResponse(int code, String response);
    }
}
