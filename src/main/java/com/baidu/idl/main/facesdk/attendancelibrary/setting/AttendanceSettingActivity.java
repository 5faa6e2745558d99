/*
 * Shows the shared BaseConfig values as text in a single TextView when the page is created. The
 * text is not refreshed later.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.main.facesdk.attendancelibrary.BaseActivity;
import com.baidu.idl.main.facesdk.attendancelibrary.R;
import com.baidu.idl.main.facesdk.attendancelibrary.model.BaseConfig;
import com.baidu.idl.main.facesdk.attendancelibrary.model.SingleBaseConfig;

/**
 * 设置页：显示当前的基础配置
 */
public class AttendanceSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_setting);
        // A type of 1 is shown with the RGB liveness label. Any other value is shown with the
        // no-detection label.
        BaseConfig config = SingleBaseConfig.getBaseConfig();
        ((TextView) findViewById(R.id.tv_setting_config)).setText("预览尺寸：" + config.getRgbAndNirWidth() + " × "
                + config.getRgbAndNirHeight() + "\n活体类型：" + (config.getType() == 1 ? "RGB 活体" : "不检测")
                + "\nRGB 活体阈值：" + config.getRgbLiveScore() + "\n识别阈值：" + config.getThreshold());
    }
}
