/*
 * Lets the user pick a Bluetooth label printer and print a sample label. On creation it binds
 * views, registers the enable-Bluetooth launcher, checks the adapter and requests the Bluetooth
 * permissions for the running API level; once they are granted it builds the device lists directly
 * on API 31+, or first asks to turn Bluetooth on and rebuilds from that result. One list shows
 * paired imaging-class devices and the other newly discovered ones; choosing a paired device, or
 * finishing a bond with a discovered one, stores its address under SP_KEY_SELECTED_PRINTER. The
 * test-print button reads that address and connects through PrinterHelper or prints through
 * PrinterInfoHelper.
 */
package com.fenvilin.print;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.fenvilin.print.storage.ConstantValue;
import com.fenvilin.print.storage.MmkvHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tspl.HPRTPrinterHelper;

public class PrintConfigActivity extends AppCompatActivity {
    private SwitchCompat scBluetoothEnable;
    private TextView tvTestPrint;
    private RecyclerView rvBoundedDeviceList;
    private TextView tvSearchLabel;
    private RecyclerView rvDeviceList;
    /**
     * Default adapter set in checkBluetooth; when the device has none it stays null and no
     * permission or list setup runs.
     */
    public BluetoothAdapter bluetoothAdapter;
    private BaseQuickAdapter<BluetoothDevice, BaseViewHolder> boundedBaseQuickAdapter;
    private BaseQuickAdapter<BluetoothDevice, BaseViewHolder> discoverBaseQuickAdapter;
    /**
     * Filled by listBoundedDeviceList and also read by the discovery callback in initBT to skip
     * devices that are already paired.
     */
    private List<BluetoothDevice> boundedDeviceList;
    /**
     * Backing list of discoverBaseQuickAdapter; recreated in listBluetoothDevice, cleared in
     * initBT, and kept free of duplicate addresses.
     */
    private List<BluetoothDevice> discoverDeviceList;
    private Bluetooth bluetooth;
    /**
     * Shown while a bond is being created; the bond callback stores the device only while this
     * dialog is still showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_config);
        initView();
        // Registration must happen before the activity starts, and it has to come before
        // checkBluetooth because onPermissionGranted may call launcher.launch during that call.
        registerEnableBluetooth();
        checkBluetooth();
        tvTestPrint.setOnClickListener(view -> {
            // The stored address comes from a selection in either list; an empty value means no
            // printer has been chosen yet.
            String bluetoothDeviceAddress = MmkvHelper.getInstance().getObject(ConstantValue.SP_KEY_SELECTED_PRINTER, String.class);
            if (TextUtils.isEmpty(bluetoothDeviceAddress)) {
                ToastUtils.show("");
                return;
            }
            // With an open port the label prints right away; otherwise this click only connects,
            // and a later click prints.
            if (HPRTPrinterHelper.IsOpened()) {
                try {
                    // observeOn moves the single emission onto an IO thread so the blocking
                    // printer calls stay off the UI thread; printing errors arrive in the error
                    // callback and are shown as a toast on the UI thread.
                    Observable.just(1)
                            .observeOn(Schedulers.io())
                            .subscribe(integer -> {
                                PrinterInfoHelper.printSimpleInfo();
                            }, throwable -> runOnUiThread(() -> {
                                ToastUtils.show(throwable.getMessage());
                            }), () -> {
                            });
                } catch (Exception e) {
                    // Reached only for exceptions thrown while subscribing, not for errors raised
                    // during printing.
                    runOnUiThread(() -> {
                        ToastUtils.show(e.getMessage());
                    });
                    e.printStackTrace();
                }

            } else {
                PrinterHelper.connectBT(this, bluetoothDeviceAddress, new PrinterHelper.PrintConnectListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        scBluetoothEnable = findViewById(R.id.sc_bluetooth_enable);
        tvTestPrint = findViewById(R.id.tv_test_print);
        rvBoundedDeviceList = findViewById(R.id.rv_bounded_device_list);
        tvSearchLabel = findViewById(R.id.tv_search_label);
        rvDeviceList = findViewById(R.id.rv_device_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Paired devices are listed first so boundedDeviceList exists when initBT compares scan
        // results against it.
        listBoundedDeviceList();
        listBluetoothDevice();
    }

    /**
     * 检查蓝牙配置
     */
    private void checkBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the method stops here, so no permissions are requested and no lists
        // are built.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "没有找到蓝牙适配器", Toast.LENGTH_LONG).show();
            return;
        }
        initPermission();
        // The switch shows the current enabled state; the enable-request result updates it again
        // later.
        scBluetoothEnable.setChecked(bluetoothAdapter.isEnabled());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initPermission() {
        // Request code 99 is passed through, but onRequestPermissionsResult does not check it.
        requestPermissions(99);
    }


    @TargetApi(Build.VERSION_CODES.DONUT)
    public void requestPermissions(int requestCode) {
        try {
            // Below API 23 permissions are granted at install time and this whole body is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //查找尚未授予的权限，只申请这些权限
                ArrayList<String> requestPerssionArr = new ArrayList<>();
                // 动态申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // API 31+ needs the runtime scan, advertise and connect permissions.
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.BLUETOOTH_SCAN);
                    }
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    }
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.BLUETOOTH_CONNECT);
                    }
                } else {
                    // Older levels need the legacy Bluetooth permissions plus location, which
                    // discovery requires there.
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.BLUETOOTH_ADMIN);
                    }
                    if (checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.BLUETOOTH);
                    }
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPerssionArr.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    // On levels below 31 the lists are built at this point, before any permission
                    // request below is answered.
                    initData();
                }
                // Only missing permissions are requested, and if none are missing the granted path
                // runs at once; e.g. on API 31 with only BLUETOOTH_CONNECT granted, the array
                // holds SCAN and ADVERTISE.
                if (requestPerssionArr.size() >= 1) {
                    String[] requestArray = new String[requestPerssionArr.size()];
                    for (int i = 0; i < requestArray.length; i++) {
                        requestArray[i] = requestPerssionArr.get(i);
                    }
                    requestPermissions(requestArray, requestCode);
                } else {
                    onPermissionGranted();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // flag starts false for an empty result, as from a cancelled request, and any denied entry
        // clears it, so onPermissionGranted runs only when every requested permission was granted.
        boolean flag = grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
        }
        if (flag) {
            onPermissionGranted();
        }
    }

    protected void onPermissionGranted() {
        // On API 31+ the lists are built directly; older levels first ask to enable Bluetooth, and
        // the launcher callback restarts discovery and rebuilds the paired list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            initData();
        } else {
            launcher.launch(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }
    }

    /**
     * Set in registerEnableBluetooth; its input is an intent action string and its result is true
     * for RESULT_OK.
     */
    private ActivityResultLauncher<String> launcher;

    /**
     * 搜索附近的蓝牙设备
     * 已配对的设备不显示在此列表中
     */
    @SuppressLint("MissingPermission")
    public void listBluetoothDevice() {
        // Each call creates a new list and adapter, replacing the previous ones on the
        // RecyclerView.
        discoverDeviceList = new ArrayList<>();
        discoverBaseQuickAdapter = new BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.item_device_layout,
                discoverDeviceList) {
            @Override
            protected void convert(BaseViewHolder helper, BluetoothDevice item) {
                if (item != null) {
                    // A null name leaves the name view untouched; an empty name is shown as the
                    // text Null.
                    if (item.getName() != null) {
                        helper.setText(R.id.tv_device_name, item.getName().isEmpty() ? "Null" : item.getName());
                    }
                    helper.setText(R.id.tv_device_address, item.getAddress());
                }
            }
        };
        rvDeviceList.setLayoutManager(new LinearLayoutManager(this));
        rvDeviceList.setAdapter(discoverBaseQuickAdapter);
        discoverBaseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The bond callback is registered on every click; it saves the address and
                // refreshes the paired list only while the connecting dialog is showing, that is,
                // after a bond started from this list.
                Bluetooth.setOnBondState(discoverDeviceList.get(position), () -> {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_SELECTED_PRINTER, discoverDeviceList.get(position).getAddress());
                        listBoundedDeviceList();
                        ToastUtils.show("配对成功");
                    }
                });
                // An already-bonded device starts no bond; otherwise createBond runs on a separate
                // thread while the dialog is shown.
                if (discoverDeviceList.get(position).getBondState() != BluetoothDevice.BOND_BONDED) {
                    progressDialog = new ProgressDialog(PrintConfigActivity.this);
                    progressDialog.setMessage("连接中");
                    progressDialog.show();
                    new Thread(() -> {
                        discoverDeviceList.get(position).createBond();
                    }).start();
                }
            }
        });
        // The helper is created after the adapter and list exist, so the scan callbacks set up in
        // initBT can add to discoverDeviceList.
        bluetooth = Bluetooth.getBluetooth(this);
        initBT();
    }

    /**
     * 获取已配对的蓝牙打印设备
     */
    @SuppressLint("MissingPermission")
    private void listBoundedDeviceList() {
        // On API 31+ reading paired devices needs BLUETOOTH_CONNECT; without it the permissions
        // are requested again and the list is left unbuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                initPermission();
                return;
            }
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        boundedDeviceList = new ArrayList<>();
        for (BluetoothDevice pairedDevice : pairedDevices) {
            // Only devices whose major class is IMAGING, the Bluetooth class that covers printers,
            // are kept.
            if (pairedDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                boundedDeviceList.add(pairedDevice);
            }
        }
        boundedBaseQuickAdapter = new BaseQuickAdapter<BluetoothDevice, BaseViewHolder>(R.layout.item_device_layout,
                boundedDeviceList) {
            @Override
            protected void convert(BaseViewHolder helper, BluetoothDevice item) {
                if (item != null) {
                    // The empty default keeps equals from being called on null when no printer has
                    // been stored.
                    String bluetoothDeviceAddress = MmkvHelper.getInstance().getObject(ConstantValue.SP_KEY_SELECTED_PRINTER, String.class, "");
                    // 显示选中的蓝牙设备
                    if (bluetoothDeviceAddress.equals(item.getAddress())) {
                        helper.setVisible(R.id.tv_device_select, true);
                    } else {
                        // Hiding the mark explicitly matters for recycled rows that showed it
                        // before.
                        helper.setGone(R.id.tv_device_select, true);
                    }
                    if (item.getName() != null) {
                        helper.setText(R.id.tv_device_name, item.getName().isEmpty() ? "Null" : item.getName());
                    }
                    helper.setText(R.id.tv_device_address, item.getAddress());
                }
            }
        };
        rvBoundedDeviceList.setLayoutManager(new LinearLayoutManager(this));
        rvBoundedDeviceList.setAdapter(boundedBaseQuickAdapter);
        boundedBaseQuickAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Saves the choice, redraws every row so the mark moves to this device, then opens a
            // connection to it.
            MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_SELECTED_PRINTER, boundedDeviceList.get(i).getAddress());
            boundedBaseQuickAdapter.notifyDataSetChanged();
            PrinterHelper.connectBT(this, boundedDeviceList.get(i).getAddress(), new PrinterHelper.PrintConnectListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail() {
                }
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化蓝牙配置，并开始搜索蓝牙
     */
    private void initBT() {
        // Clears results from any earlier scan before the helper starts reporting devices.
        discoverDeviceList.clear();
        discoverBaseQuickAdapter.notifyDataSetChanged();

        bluetooth.getData(new Bluetooth.ToData() {
            /**
             * bluetoothDevice是扫描出来的单个bluetoothDevice
             */
            @Override
            public void succeed(BluetoothDevice bluetoothDevice) {
                // Devices are matched by address: a scanned device that is already paired or
                // already listed is ignored, so each appears once.
                for (BluetoothDevice printBT : boundedDeviceList) {
                    if (bluetoothDevice.getAddress().equals(printBT.getAddress())) {
                        return;
                    }
                }
                for (BluetoothDevice printBT : discoverDeviceList) {
                    if (bluetoothDevice.getAddress().equals(printBT.getAddress())) {
                        return;
                    }
                }
                discoverDeviceList.add(bluetoothDevice);
                discoverBaseQuickAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStartDiscover() {
                tvSearchLabel.setText("搜索中");
            }

            @Override
            public void onFinishDiscover() {
                tvSearchLabel.setText("搜索结束");
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // bluetooth is assigned only in listBluetoothDevice, so it can still be null here;
            // exceptions from disReceiver are swallowed so destruction completes.
            if (bluetooth != null) {
                bluetooth.disReceiver();
            }
        } catch (Exception e) {
        }
    }

    private void registerEnableBluetooth() {
        try {
            // The input string becomes the intent action (ACTION_REQUEST_ENABLE here), and any
            // result code other than RESULT_OK maps to false.
            ActivityResultContract<String, Boolean> contract = new ActivityResultContract<String, Boolean>() {
                @Override
                public Intent createIntent(@NonNull Context context, String input) {
                    return new Intent(input);
                }

                @Override
                public Boolean parseResult(int resultCode, @Nullable Intent intent) {
                    return resultCode == Activity.RESULT_OK;
                }
            };
            ActivityResultCallback<Boolean> activityResultCallback = result -> {
                // The switch follows the user's answer; on acceptance discovery restarts and the
                // paired list is rebuilt, but only after listBluetoothDevice has created the
                // helper.
                scBluetoothEnable.setChecked(result);
                if (result) {
                    if (bluetooth != null) {
                        bluetooth.doDiscovery();
                        listBoundedDeviceList();
                    }
                }
            };
            launcher = registerForActivityResult(contract, activityResultCallback);
        } catch (SecurityException e) {

        }

    }
}
