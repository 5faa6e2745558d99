/*
 * Holds fixed default values with no setters, so every value read by the detector, the camera
 * setup and the settings page stays as initialized.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.model;

/**
 * 人脸识别的基础配置
 */
public class BaseConfig {
    // 相机预览宽高
    private int rgbAndNirWidth = 640;
    private int rgbAndNirHeight = 480;
    // 活体类型：0 不检测，1 RGB 活体
    private int type = 1;
    // RGB 活体阈值
    private float rgbLiveScore = 0.5f;
    // 识别阈值
    private float threshold = 0.8f;

    public int getRgbAndNirWidth() {
        return rgbAndNirWidth;
    }

    public int getRgbAndNirHeight() {
        return rgbAndNirHeight;
    }

    public int getType() {
        return type;
    }

    public float getRgbLiveScore() {
        return rgbLiveScore;
    }

    public float getThreshold() {
        return threshold;
    }
}
