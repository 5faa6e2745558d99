/*
 * Tracks USB devices through one broadcast receiver: attach, detach and the result of a permission
 * request. requestPermission opens a device directly when permission is already held; otherwise it
 * asks the user, and the permission broadcast then opens the device or reports cancel. Each opened
 * device is kept in a map by device name, so a second open reuses the same connection and reports
 * createNew false. Detach and destroy close connections and remove them from the map.
 */
package com.zenratia.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches USB devices: attach, detach and the user's answer to a permission request.
 */
public class PsDeviceMonitor {
    /**
     * The permission intent is sent with this action and limited to the app's package, so it
     * reaches this app's receiver.
     */
    static final String ACTION_USB_PERMISSION = "com.zenratia.sdk.USB_PERMISSION";
    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    /**
     * Keyed by device name, with one entry per opened device until detach or destroy.
     */
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    /**
     * Prevents a second registration, and prevents unregistering a receiver that is not
     * registered, which throws.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts that carry no device are ignored.
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // onDisconnect runs before close, so the listener can still use the connection.
                // onDettach follows on every detach, even for a device that was never opened.
                UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
                if (ctrlBlock != null) {
                    mListener.onDisconnect(device, ctrlBlock);
                    ctrlBlock.close();
                }
                mListener.onDettach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // The default is false, so a missing extra counts as refused.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    openDevice(device);
                } else {
                    mListener.onCancel(device);
                }
            }
        }
    };

    public PsDeviceMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /**
     * Starts watching; devices already attached are reported as attached.
     */
    public void register() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From Android 13 on, a receiver must state whether it is exported; a receiver that is not
        // exported cannot receive these actions from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        mRegistered = true;
        // Devices attached before registration sent no broadcast here, so they are reported now.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            mListener.onAttach(device);
        }
    }

    public void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mRegistered = false;
        }
    }

    public void destroy() {
        unregister();
        // Closes every open connection without calling onDisconnect.
        for (UsbControlBlock ctrlBlock : mCtrlBlocks.values()) {
            ctrlBlock.close();
        }
        mCtrlBlocks.clear();
    }

    /**
     * Opens the device when the app may use it, else asks the user.
     */
    public void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            openDevice(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            // FLAG_MUTABLE lets the system add the device and granted extras. FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier pending intent with the same request code 0.
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void openDevice(UsbDevice device) {
        UsbControlBlock ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
        boolean createNew = ctrlBlock == null;
        if (createNew) {
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            // openDevice returns null when the device cannot be opened. That case is reported as
            // cancel, and nothing is stored.
            if (connection == null) {
                mListener.onCancel(device);
                return;
            }
            ctrlBlock = new UsbControlBlock(device, connection);
            mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
        }
        mListener.onConnect(device, ctrlBlock, createNew);
    }

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onDettach(UsbDevice device);

        void onCancel(UsbDevice device);
    }

    /**
     * An opened device and its connection.
     */
    public static class UsbControlBlock {
        private final UsbDevice mDevice;
        private final UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public UsbDeviceConnection getConnection() {
            return mConnection;
        }

        /**
         * Package-private, so only the monitor closes a block: on detach or in destroy.
         */
        void close() {
            mConnection.close();
        }
    }
}
