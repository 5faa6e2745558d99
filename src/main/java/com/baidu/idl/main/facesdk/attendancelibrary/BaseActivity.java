package com.baidu.idl.main.facesdk.attendancelibrary;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 库内页面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
