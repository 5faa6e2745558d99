/*
 * Tests the printer settings screen and the two printer helpers under Robolectric. A shadow
 * adapter holds two bonded printers and a headset, and discovery and bonding are driven by
 * broadcasts. Print jobs are read back from a file in the temp directory. setUp resets the HPRT
 * port and deletes that file, and the loops that follow poll while idling the main looper so work
 * finishing off the test thread can be awaited. The selected printer address is shared through
 * MmkvHelper under SP_KEY_SELECTED_PRINTER, which the tests both seed and check.
 */
package com.fenvilin.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilin.print.databinding.ActivityPrintConfigBinding;
import com.fenvilin.print.storage.ConstantValue;
import com.fenvilin.print.storage.MmkvHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import tspl.HPRTPrinterHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PrintConfigActivityTest {
    static final String PRINTER = "00:11:22:33:44:01";
    static final String PRINTER2 = "00:11:22:33:44:02";
    /**
     * The headset is given a class other than the printers' 0x680, and the bonded list must leave
     * it out.
     */
    static final String HEADSET = "00:11:22:33:44:03";
    /**
     * Print jobs are expected to appear in this file; awaitJob waits for it.
     */
    final File job = new File(System.getProperty("java.io.tmpdir"), "hprt_job.txt");
    Application app;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts enabled, so the screen's switch reads as on.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device(PRINTER, "Label A", 0x680), device(PRINTER2, "Label B", 0x680), device(HEADSET, "Headset", 0x404))));
        // This port string puts the port in the state where printing writes no job, as printTag's
        // last step relies on.
        HPRTPrinterHelper.PortOpen("Bluetooth,closed");
        // Deleting the file first means awaitJob sees only this test's output.
        job.delete();
    }

    BluetoothDevice device(String address, String name, int bluetoothClass) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass has no public constructor, so it is built by reflection from the raw
        // class int.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, bluetoothClass)));
        return device;
    }

    /** Opens the screen and grants the permissions it asks for, as the user would. */
    PrintConfigActivity open() {
        // Opening the screen makes it request permissions. The zeroed array below means
        // PERMISSION_GRANTED for every entry, matching the grant made in the shadow.
        PrintConfigActivity activity = Robolectric.setupActivity(PrintConfigActivity.class);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(99, asked, granted);
        idle();
        return activity;
    }

    static void idle() {
        // Runs posted tasks and those delayed up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lists the given view's text for each laid-out row, with "-" for rows where it is hidden,
     * each followed by ";". Two rows with the second one selected read "-;已选择;".
     */
    static String texts(RecyclerView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            s.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append(';');
        }
        return s.toString();
    }

    void broadcast(String action, BluetoothDevice device) {
        // Every broadcast carries BOND_BONDED; only the bond-state change reads it.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        idle();
    }

    String awaitJob() throws Exception {
        // Waits up to 100 x 50 ms, 5 seconds, idling each round, and returns null when no job
        // appears.
        for (int i = 0; i < 100 && !job.exists(); i++) {
            Thread.sleep(50);
            idle();
        }
        return job.exists() ? new String(Files.readAllBytes(job.toPath()), "UTF-8") : null;
    }

    @Test
    public void opensWithPermissionsAndListsBondedPrinters() {
        // The stored selection is PRINTER2, checked below against the marks.
        MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_SELECTED_PRINTER, PRINTER2);
        PrintConfigActivity activity = Robolectric.setupActivity(PrintConfigActivity.class);
        // The three Bluetooth permissions are asked for in this order before any are granted.
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(((android.widget.Checkable) activity.findViewById(R.id.sc_bluetooth_enable)).isChecked());
        activity = open();
        RecyclerView bonded = activity.findViewById(R.id.rv_bounded_device_list);
        String names = texts(bonded, R.id.tv_device_name);
        assertEquals(2, bonded.getChildCount());
        assertFalse(names.contains("Headset"));
        // The bonded set is a HashSet, so row order is not fixed and the expected mark follows
        // whichever printer came first.
        String selected = names.startsWith("Label A") ? "-;已选择;" : "已选择;-;";
        assertEquals(selected, texts(bonded, R.id.tv_device_select));
    }

    @Test
    public void noAdapterGivesToast() {
        // With no adapter the screen only shows a toast.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.setupActivity(PrintConfigActivity.class);
        assertEquals("没有找到蓝牙适配器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoveryListsNewDevicesOnce() {
        PrintConfigActivity activity = open();
        // Opening with permissions granted already starts discovery.
        assertTrue(adapter.isDiscovering());
        TextView label = activity.findViewById(R.id.tv_search_label);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals("搜索中", label.getText().toString());
        BluetoothDevice found = device("00:11:22:33:44:09", "New", 0x680);
        // A device found twice and an already bonded one are both reported. The list must hold the
        // new device once, without the bonded one and unselected.
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        broadcast(BluetoothDevice.ACTION_FOUND, adapter.getRemoteDevice(PRINTER));
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals("搜索结束", label.getText().toString());
        assertEquals("00:11:22:33:44:09;", texts(activity.findViewById(R.id.rv_device_list), R.id.tv_device_address));
        assertEquals("-;", texts(activity.findViewById(R.id.rv_device_list), R.id.tv_device_select));
    }

    @Test
    public void pairingStoresTheBondedPrinter() {
        PrintConfigActivity activity = open();
        BluetoothDevice found = device("00:11:22:33:44:09", "New", 0x680);
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        ((RecyclerView) activity.findViewById(R.id.rv_device_list)).getChildAt(0).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("连接中", shadowOf(dialog).getMessage().toString());
        // The bonded state change stores the address as the selected printer, dismisses the dialog
        // and toasts success.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, found);
        assertEquals("00:11:22:33:44:09", MmkvHelper.getInstance().getObject(ConstantValue.SP_KEY_SELECTED_PRINTER, String.class));
        assertFalse(dialog.isShowing());
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectingABondedPrinterConnects() throws Exception {
        PrintConfigActivity activity = open();
        RecyclerView bonded = activity.findViewById(R.id.rv_bounded_device_list);
        // Tapping the first bonded row selects it and connects. The loop gives the connect toast
        // up to 100 x 20 ms to appear.
        bonded.getChildAt(0).performClick();
        String address = MmkvHelper.getInstance().getObject(ConstantValue.SP_KEY_SELECTED_PRINTER, String.class);
        assertEquals(address, texts(bonded, R.id.tv_device_address).split(";")[0]);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(HPRTPrinterHelper.IsOpened());
        assertEquals(app.getString(R.string.activity_main_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPrintNeedsASelectedPrinterAndAnOpenPort() throws Exception {
        PrintConfigActivity activity = open();
        View testPrint = activity.findViewById(R.id.tv_test_print);
        // With no printer stored, the click prints nothing.
        testPrint.performClick();
        assertNull(awaitJob());
        MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_SELECTED_PRINTER, PRINTER);
        // With a printer stored and the port closed, the click opens the port without printing;
        // the next click prints.
        testPrint.performClick();
        assertNull(awaitJob());
        assertTrue(HPRTPrinterHelper.IsOpened());
        testPrint.performClick();
        String printed = awaitJob();
        // No paper width was stored in this test, and the job is sized 70 mm by 90 mm.
        assertTrue(printed, printed.startsWith("SIZE 70 mm,90 mm\r\nCLS\r\nDIRECTION 0\r\n"));
        assertTrue(printed.contains("\"全省红色旅游服务职业技能大赛\"") && printed.contains(",5,5,\"A\"") && printed.endsWith("PRINT 1,1\r\n"));
    }

    @Test
    public void printTagLaysOutTheLabel() throws Exception {
        // An open port and a stored width of 60 make printTag write this exact job, beginning with
        // SIZE 60 mm.
        HPRTPrinterHelper.PortOpen("Bluetooth," + PRINTER);
        MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_PRINTER_PAPER_WIDTH, 60);
        PrinterInfoHelper.printTag("Title", "B12", "Name", "Company", "10:00", true);
        assertEquals("SIZE 60 mm,90 mm\r\nCLS\r\nDIRECTION 0\r\n"
                + "TEXT 180,30,\"2\",0,1,1,\"Title\"\r\nBAR 0,75,480,2\r\n"
                + "TEXT 180,90,\"2\",0,5,5,\"B12\"\r\nTEXT 315,152,\"2\",0,1,1,\"场次\"\r\n"
                + "TEXT 30,225,\"2\",0,1,1,\"Name\"\r\nTEXT 30,270,\"2\",0,1,1,\"Company\"\r\n"
                + "BAR 0,315,480,2\r\nTEXT 30,330,\"2\",0,1,1,\"10:00\"\r\nPRINT 1,1\r\n", awaitJob());
        job.delete();
        // With the last flag false the "场次" text is left out.
        PrinterInfoHelper.printTag("Title", "B12", "Name", "Company", "10:00", false);
        assertFalse(awaitJob().contains("场次"));
        // With the port closed again, printTag writes no job at all.
        HPRTPrinterHelper.PortOpen("Bluetooth,closed");
        job.delete();
        PrinterInfoHelper.printTag("Title", "B12", "Name", "Company", "10:00", false);
        assertFalse(job.exists());
    }

    @Test
    public void connectsToTheStoredPrinter() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Without a stored printer, connectBT shows no dialog.
        PrinterHelper.connectBT(activity, null);
        assertNull(ShadowDialog.getLatestDialog());
        MmkvHelper.getInstance().putObject(ConstantValue.SP_KEY_SELECTED_PRINTER, PRINTER);
        boolean[] connected = new boolean[1];
        // With a stored printer a connect dialog appears, and the loop gives onSuccess up to 2
        // seconds.
        PrinterHelper.connectBT(activity, new PrinterHelper.PrintConnectListener() {
            public void onSuccess() { connected[0] = true; }
            public void onFail() { }
        });
        assertEquals(app.getString(R.string.activity_devicelist_connect),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        for (int i = 0; i < 100 && !connected[0]; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(connected[0]);
    }

    @Test
    public void belowSdk31AsksToTurnBluetoothOn() {
        // SDK_INT is forced to 30 and restored in finally, because the static field would
        // otherwise stay changed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            PrintConfigActivity activity = open();
            shadowOf(adapter).setEnabled(false);
            // Below SDK 31 the screen asks to turn Bluetooth on through ACTION_REQUEST_ENABLE for
            // result.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
            // Discovery is cancelled first so the check below shows that RESULT_OK starts it
            // again, along with checking the switch and listing both printers.
            adapter.cancelDiscovery();
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            idle();
            assertTrue(((android.widget.Checkable) activity.findViewById(R.id.sc_bluetooth_enable)).isChecked());
            assertTrue(adapter.isDiscovering());
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_bounded_device_list)).getChildCount());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void bindingHoldsTheScreensViews() {
        // Each binding field holds the view with the layout id of the same name, and bind() on the
        // root gives a binding over that same root.
        ActivityPrintConfigBinding binding = ActivityPrintConfigBinding.inflate(LayoutInflater.from(app));
        assertEquals(R.id.sc_bluetooth_enable, binding.scBluetoothEnable.getId());
        assertEquals(R.id.rv_device_list, binding.rvDeviceList.getId());
        assertEquals(binding.getRoot(), ActivityPrintConfigBinding.bind(binding.getRoot()).getRoot());
        assertEquals(R.id.tv_test_print, ActivityPrintConfigBinding.bind(binding.getRoot()).tvTestPrint.getId());
    }
}
