/*
 * One shared manager wraps the face SDK. initModel checks the license and then loads the detection
 * model. initDataBases loads the registered users. onDetectCheck runs one camera frame through
 * tracking, optional silent liveness and feature comparison against those users. initDataBases
 * must run before onDetectCheck for any user to match; with an empty user list, no result has a
 * user. initStatus becomes 0 only after the model loads, inside the license callback.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.manager;

import android.content.Context;

import com.baidu.idl.main.facesdk.FaceAuth;
import com.baidu.idl.main.facesdk.FaceDetect;
import com.baidu.idl.main.facesdk.FaceFeature;
import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.FaceLive;
import com.baidu.idl.main.facesdk.attendancelibrary.callback.FaceDetectCallBack;
import com.baidu.idl.main.facesdk.attendancelibrary.listener.SdkInitListener;
import com.baidu.idl.main.facesdk.attendancelibrary.model.BaseConfig;
import com.baidu.idl.main.facesdk.attendancelibrary.model.LivenessModel;
import com.baidu.idl.main.facesdk.attendancelibrary.model.SingleBaseConfig;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.db.UserDatabase;
import com.example.datalibrary.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸 SDK 的授权、模型加载与检测识别
 */
public class AttendanceFaceSDKManager {
    private static final AttendanceFaceSDKManager INSTANCE = new AttendanceFaceSDKManager();
    // 模型加载完成后为 0
    public static volatile int initStatus = -1;
    public static volatile boolean initModelSuccess = false;

    private final FaceAuth faceAuth = new FaceAuth();
    private final FaceDetect faceDetect = new FaceDetect();
    private final FaceLive faceLive = new FaceLive();
    private final FaceFeature faceFeature = new FaceFeature();
    private List<User> users = new ArrayList<>();

    public static AttendanceFaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initModel(Context context, SdkInitListener listener) {
        listener.initStart();
        // The model loads only inside the license callback, so a failed license stops before the
        // model step.
        faceAuth.initLicense(context, (code, response) -> {
            if (code != 0) {
                listener.initLicenseFail(code, response);
                return;
            }
            listener.initLicenseSuccess();
            int status = faceDetect.initModel(context);
            if (status == 0) {
                initStatus = 0;
                listener.initModelSuccess();
            } else {
                listener.initModelFail(status, "模型加载失败");
            }
        });
    }

    /**
     * 打开用户库并载入用户，用于识别时比对
     */
    public void initDataBases(Context context) {
        UserDatabase database = new UserDatabase(context);
        // Replaces the in-memory list. Users written to the database later are not seen until this
        // runs again.
        users = database.queryUsers();
        database.close();
        // Also sets the folder that SaveImageManager writes to, so saving depends on this call
        // having run.
        SaveImageManager.getInstance().init(context);
    }

    public void onDetectCheck(byte[] rgbData, byte[] nirData, byte[] depthData, int srcHeight, int srcWidth,
                              int liveCheckMode, FaceDetectCallBack faceDetectCallBack) {
        BaseConfig config = SingleBaseConfig.getBaseConfig();
        LivenessModel livenessModel = new LivenessModel();
        BDFaceImageInstance image = new BDFaceImageInstance(rgbData, srcHeight, srcWidth);
        livenessModel.setBdFaceImageInstance(image);
        FaceInfo[] faceInfos = faceDetect.track(image);
        livenessModel.setTrackFaceInfo(faceInfos);
        // The draw callback gets every frame's tracked faces, even an empty array, before any
        // result is sent.
        faceDetectCallBack.onFaceDetectDarwCallback(livenessModel);
        if (faceInfos.length == 0) {
            faceDetectCallBack.onFaceDetectCallback(null);
            return;
        }
        // Mode 1 runs silent liveness on the first face only. A score below the configured
        // threshold ends the frame with no user and multiFrame false.
        if (liveCheckMode == 1) {
            livenessModel.setRgbLivenessScore(faceLive.silentLive(image, faceInfos[0]));
            if (livenessModel.getRgbLivenessScore() < config.getRgbLiveScore()) {
                faceDetectCallBack.onFaceDetectCallback(livenessModel);
                return;
            }
        }
        byte[] feature = faceFeature.feature(image, faceInfos[0]);
        // Starting at the threshold means only a score at or above it matches, and each match
        // raises the bar. With threshold 0.8 and scores 0.85 then 0.9, the second user is kept.
        // With equal scores, the later user wins because of >=.
        float bestScore = config.getThreshold();
        for (User user : users) {
            float score = faceFeature.featureCompare(feature, user.getFeature());
            if (score >= bestScore) {
                bestScore = score;
                livenessModel.setUser(user);
            }
        }
        // Set to true once the comparison has run, whether or not a user matched.
        livenessModel.setMultiFrame(true);
        faceDetectCallBack.onFaceDetectCallback(livenessModel);
    }
}
