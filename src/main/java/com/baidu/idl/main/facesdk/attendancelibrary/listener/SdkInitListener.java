/*
 * The steps reported by AttendanceFaceSDKManager.initModel: start, then license success or
 * failure, then model success or failure.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.listener;

public interface SdkInitListener {
    void initStart();

    void initLicenseSuccess();

    void initLicenseFail(int errorCode, String msg);

    void initModelSuccess();

    void initModelFail(int errorCode, String msg);
}
