/*
 * At app start, initializes MMKV before any MmkvHelper use and passes the application to
 * PrinterHelper.initToast.
 */
package com.fenvilin.print;

import android.app.Application;

import com.tencent.mmkv.MMKV;

public class PrintApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        PrinterHelper.initToast(this);
    }
}
