/*
 * The result for one frame, filled by AttendanceFaceSDKManager.onDetectCheck and read by the
 * drawing and saving code. The image and tracked faces are always set. The liveness score is set
 * only in liveness mode, the user only when a registered feature matches, and multiFrame only when
 * the comparison ran.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.model;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.model.User;

/**
 * 一帧的检测、活体与识别结果
 */
public class LivenessModel {
    private BDFaceImageInstance bdFaceImageInstance;
    private FaceInfo[] trackFaceInfo;
    /**
     * Stays 0 when liveness was not run.
     */
    private float rgbLivenessScore;
    /**
     * Null when no registered user reached the threshold.
     */
    private User user;
    // 活体人脸已与用户比对过
    private boolean multiFrame;

    public BDFaceImageInstance getBdFaceImageInstance() {
        return bdFaceImageInstance;
    }

    public void setBdFaceImageInstance(BDFaceImageInstance bdFaceImageInstance) {
        this.bdFaceImageInstance = bdFaceImageInstance;
    }

    public FaceInfo[] getTrackFaceInfo() {
        return trackFaceInfo;
    }

    public void setTrackFaceInfo(FaceInfo[] trackFaceInfo) {
        this.trackFaceInfo = trackFaceInfo;
    }

    public float getRgbLivenessScore() {
        return rgbLivenessScore;
    }

    public void setRgbLivenessScore(float rgbLivenessScore) {
        this.rgbLivenessScore = rgbLivenessScore;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isMultiFrame() {
        return multiFrame;
    }

    public void setMultiFrame(boolean multiFrame) {
        this.multiFrame = multiFrame;
    }
}
