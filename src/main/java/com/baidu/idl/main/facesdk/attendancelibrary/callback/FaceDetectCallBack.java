/*
 * Callbacks that AttendanceFaceSDKManager.onDetectCheck invokes for each frame: the draw callback
 * first with the tracked faces, then the result callback, which gets null when no face is found.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.callback;

import com.baidu.idl.main.facesdk.attendancelibrary.model.LivenessModel;

public interface FaceDetectCallBack {
    /**
     * 检测、活体与识别的结果，没有人脸时为 null
     */
    void onFaceDetectCallback(LivenessModel livenessModel);

    void onTip(int code, String msg);

    /**
     * 追踪到的人脸，用于绘制人脸框
     */
    void onFaceDetectDarwCallback(LivenessModel livenessModel);
}
