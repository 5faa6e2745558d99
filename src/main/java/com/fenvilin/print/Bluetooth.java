/*
 * Wraps Bluetooth discovery. getData registers a receiver for found devices, discovery start and
 * end, and bond state changes, then starts discovery; events go to the ToData passed in.
 * disReceiver stops discovery and unregisters the receiver, so it must follow getData, because
 * unregistering a receiver that was never registered throws. The bond-complete callback is held
 * statically, so it is shared by every instance and outlives them.
 */
package com.fenvilin.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 蓝牙搜索与配对状态的广播监听
 */
@SuppressLint("MissingPermission")
public class Bluetooth {
    /**
     * Static, so there is one pending bond target for all instances, and each setOnBondState
     * replaces it.
     */
    private static BluetoothDevice bondDevice;
    private static Runnable onBondState;
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ToData toData;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                toData.succeed(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                toData.onStartDiscover();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                toData.onFinishDiscover();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED
                    && device != null && bondDevice != null && device.getAddress().equals(bondDevice.getAddress())
                    && onBondState != null) {
                // Runs only when the changed device reaches the bonded state and its address
                // equals the stored one. Other states, such as bonding, are ignored.
                onBondState.run();
            }
        }
    };

    private Bluetooth(Context context) {
        this.context = context;
    }

    public static Bluetooth getBluetooth(Context context) {
        // Each call makes a new instance with its own receiver, so getData and disReceiver must be
        // called on the same instance.
        return new Bluetooth(context);
    }

    /**
     * 设备配对完成时回调
     */
    public static void setOnBondState(BluetoothDevice device, Runnable callback) {
        bondDevice = device;
        onBondState = callback;
    }

    /**
     * 注册广播并开始搜索
     */
    public void getData(ToData toData) {
        this.toData = toData;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        doDiscovery();
    }

    public void doDiscovery() {
        // A running search is cancelled first, so startDiscovery begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    public void disReceiver() {
        bluetoothAdapter.cancelDiscovery();
        context.unregisterReceiver(receiver);
    }

    public interface ToData {
        void succeed(BluetoothDevice bluetoothDevice);

        void onStartDiscover();

        void onFinishDiscover();
    }
}
