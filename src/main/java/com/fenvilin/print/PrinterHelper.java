/*
 * Opens the Bluetooth printer connection and sets up toast styling. connectBT either reads the
 * stored printer address or takes one directly, shows a progress dialog and opens the port on a
 * background thread; the result is reported by toast and through PrintConnectListener on the UI
 * thread.
 */
package com.fenvilin.print;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.hjq.toast.ToastUtils;
import com.fenvilin.print.storage.ConstantValue;
import com.fenvilin.print.storage.DensityUtil;
import com.fenvilin.print.storage.MmkvHelper;

import tspl.HPRTPrinterHelper;

public class PrinterHelper {

    public static void initToast(Application application) {
        ToastUtils.init(application);
        // Toasts appear centred, offset by 50 dp converted to pixels for the device density.
        ToastUtils.setGravity(Gravity.CENTER, 0, DensityUtil.dip2px(application, 50));
    }

    public static void connectBT(final Context context, PrintConnectListener printConnectListener) {
        String BDAddress = MmkvHelper.getInstance().getObject(ConstantValue.SP_KEY_SELECTED_PRINTER, String.class);
        connectBT(context, BDAddress, printConnectListener);
    }

    /**
     * context must be an Activity, because the outcome is posted through runOnUiThread after a
     * cast.
     */
    public static void connectBT(final Context context, final String selectedBDAddress, PrintConnectListener printConnectListener) {
        // An empty address returns at once, with no dialog and no listener call.
        if (TextUtils.isEmpty(selectedBDAddress)) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.activity_devicelist_connect));
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // PortOpen receives a connection string of the form Bluetooth,<address>; 0
                    // means the port opened and any other value is treated as failure.
                    int result = HPRTPrinterHelper.PortOpen("Bluetooth," + selectedBDAddress);
                    ((Activity) context).runOnUiThread(() -> {
                        if (result == 0) {
                            ToastUtils.show(R.string.activity_main_connected);
                            if (printConnectListener != null) {
                                printConnectListener.onSuccess();
                            }

                        } else {
                            ToastUtils.show(R.string.activity_main_connecterr);
                            if (printConnectListener != null) {
                                printConnectListener.onFail();
                            }

                        }
                    });
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // An exception reports failure only through the listener, without the error
                    // toast.
                    progressDialog.dismiss();
                    ((Activity) context).runOnUiThread(() -> {
                        if (printConnectListener != null) {
                            printConnectListener.onFail();
                        }
                    });
                }
            }
        }.start();
    }


    public interface PrintConnectListener {
        void onSuccess();

        void onFail();
    }
}
