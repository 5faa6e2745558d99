/*
 * Tests PsCamera against a shadow USB host. usbCamera() describes the device, attach() and
 * detach() add it to or remove it from the shadow UsbManager, and broadcasts carry it as
 * EXTRA_DEVICE and then idle the main looper. Listener and update callbacks append to a
 * synchronized list whose text the assertions compare, since some callbacks run off the test
 * thread. Each test has its own PsCamera, and tearDown destroys it.
 */
package com.zenratia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PsCameraTest {
    /**
     * Its name matches the connected device: type DCAM305, flash nand, and build 120 above the
     * device's 100. The firmware test changes one of these at a time to get each refusal code.
     */
    static final String IMAGE = "DCAM305_nand_B120_img.hex";
    Application app;
    UsbDevice device;
    PsCamera camera = new PsCamera();
    /** What the connect listener and the update callback were told, in order. */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** A USB camera with a video interface, as the host reports it. */
    static UsbDevice usbCamera() {
        // Class 14 is the USB video class; the interface name is what getDeviceName() returns.
        UsbInterface video = new UsbInterface(0, 0, "PS Depth Camera", 14, 1, 0);
        video.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 100);
        configuration.setInterfaces(new Parcelable[]{video});
        // The Builder needs a serial reader, and the stub returns the same serial the builder was
        // given.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1d6b, 0x0105, 0xef, 2, 1, "Zenratia", "DCAM305",
                "1.0", new UsbConfiguration[]{configuration}, "PS0000000001", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "PS0000000001";
                    }
                });
    }

    /**
     * Records each listener call as a short string; onConnect carries its status, which is 0
     * normally and 1 after the firmware-update restart.
     */
    static PsCamera.OnPicoCameraConnectListener recorder(List<String> events) {
        return new PsCamera.OnPicoCameraConnectListener() {
            public void onConnect(int status) { events.add("connect " + status); }
            public void onDisconnect() { events.add("disconnect"); }
            public void onError() { events.add("error"); }
            public void onAttach() { events.add("attach"); }
            public void onCancel() { events.add("cancel"); }
            public void onDettach() { events.add("dettach"); }
        };
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = usbCamera();
    }

    @After
    public void tearDown() {
        // Releases the camera even if a test failed; once destroyed it reports no further events.
        camera.destroy();
    }

    void attach(boolean permission) {
        // The flag sets whether the shadow reports permission for the device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
    }

    void broadcast(Intent intent) {
        // Every broadcast names this device, and the idle runs the receivers before the next
        // assertion.
        app.sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void detach() {
        // The device leaves the host before the detach broadcast, as on a real unplug.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    /**
     * init must come before start. With the device attached and permitted, connect is reported
     * before attach.
     */
    void connect() {
        attach(true);
        camera.init(app, recorder(events));
        camera.start(app);
    }

    @Test
    public void connectsConfiguresAndStreamsFrames() throws Exception {
        // Waits for two frames within 5 seconds. setRgbResolution is called before connecting, and
        // the depth frame comes back 1280 wide at 2 bytes per pixel.
        CountDownLatch frames = new CountDownLatch(2);
        PsFrame[] last = new PsFrame[3];
        camera.setFrameCallback((depth, ir, gray) -> {
            last[0] = depth;
            last[1] = ir;
            frames.countDown();
        });
        camera.setRgbResolution(1);
        connect();
        assertEquals("[connect 0, attach]", events.toString());
        assertTrue(frames.await(5, TimeUnit.SECONDS));
        assertEquals(1280, last[0].width);
        assertEquals(2, last[0].bytesPerPixel);
        assertEquals(PsFrame.PixelFormat.PixelFormatGray8.ordinal(), last[1].pixelFormat);
        assertEquals("DCAM305_E1_B100", camera.getFWVerion());
        assertEquals("DCAM305", camera.deviceType);
        assertEquals(100, camera.subFwVerion);
        assertEquals("nand", camera.flashType);
        assertEquals("PS Depth Camera", camera.getDeviceName());
        assertEquals(1000, camera.getCenterDepthValue());
        PsParameter.CameraParameter depth = new PsParameter.CameraParameter();
        camera.getDepthCameraParameter(depth);
        assertEquals(640, depth.cx, 0);
        PsParameter.CameraExtrinsicParameter extrinsic = new PsParameter.CameraExtrinsicParameter();
        camera.getCameraExtrinsicParameter(extrinsic);
        // Index 8 of the row-major matrix is the last diagonal entry.
        assertEquals(1, extrinsic.rotation[8], 0);

        // Unplugging reports disconnect, then dettach.
        detach();
        assertEquals("[connect 0, attach, disconnect, dettach]", events.toString());
    }

    @Test
    public void permissionIsAskedAndMayBeRefused() {
        // Without permission, attach is reported and a refused answer gives cancel with no
        // connect.
        attach(false);
        camera.init(app, recorder(events));
        camera.start(app);
        // The answer is aimed at the app's own package.
        Intent answer = new Intent(PsDeviceMonitor.ACTION_USB_PERMISSION).setPackage(app.getPackageName());
        broadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertEquals("[attach, cancel]", events.toString());
        attach(true);
        // A later granted answer connects.
        broadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertEquals("[attach, cancel, connect 0]", events.toString());
    }

    @Test
    public void openFailureIsAnError() {
        connect();
        camera.setDepthRange(2);
        // Calls the camera's device listener again with the same device. This is reported as an
        // error and leaves the camera destroyed, so the range set just before reads back as 0.
        PsDeviceMonitor.OnDeviceConnectListener listener = ReflectionHelpers.getField(camera, "mOnDeviceConnectListener");
        listener.onConnect(device, null, true);
        assertEquals("[connect 0, attach, error]", events.toString());
        // the destroyed camera is read no more
        assertEquals(0, camera.getDepthRange());
    }

    @Test
    public void settersCacheBeforeThePreviewApplyDuringItAndWaitOutsideNormalState() {
        // Before the preview, setDepthRange returns 0 and caches the value, while getDepthRange
        // reads 0 until connect applies the 2.
        assertEquals(0, camera.setDepthRange(2));
        assertEquals(0, camera.getDepthRange());
        connect();
        assertEquals(2, camera.getDepthRange());
        // During the preview the setter applies at once, and an out-of-range resolution of 7 gives
        // -1.
        assertEquals(0, camera.setDepthRange(1));
        assertEquals(1, camera.getDepthRange());
        assertEquals(-1, camera.setRgbResolution(7));
        // After the reset to boot mode the setter still returns 0 but nothing is read back, and
        // restartCamera refuses with -1.
        camera.ResetToBootmode();
        assertEquals(0, camera.setDepthRange(3));
        assertEquals(0, camera.getDepthRange());
        assertEquals(-1, camera.restartCamera());
    }

    @Test
    public void firmwareUpdateChecksTheImageAndReportsItsStates() {
        connect();
        camera.setUpdateStatusCallback((status, progress) -> events.add("status " + status));
        // Each refusal has its own code: -1 for a flash type other than nand, -2 for a build not
        // above 100 or not a number, -3 for another device type.
        assertEquals(-1, camera.StartUpdateFirmWare("boot.hex", "DCAM305_nor_B120_img.hex"));
        assertEquals(-2, camera.StartUpdateFirmWare("boot.hex", "DCAM305_nand_B090_img.hex"));
        assertEquals(-2, camera.StartUpdateFirmWare("boot.hex", "DCAM305_nand_Bxyz_img.hex"));
        assertEquals(-3, camera.StartUpdateFirmWare("boot.hex", "DCAM999_nand_B120_img.hex"));
        assertEquals(0, camera.StartUpdateFirmWare("boot.hex", IMAGE));
        // the device restarts in its boot loader and comes back in update mode
        events.clear();
        // The restart is played as an unplug and replug, after which the camera connects with
        // status 1, update mode.
        detach();
        attach(true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals("[disconnect, dettach, connect 1, attach]", events.toString());
        // In update mode a wrong device type is still refused. The right image starts with 0, and
        // a second start while it runs gives -4.
        assertEquals(-3, camera.StartUpdateFirmWare("boot.hex", "OTHER_nand_B120_img.hex"));
        assertEquals(0, camera.StartUpdateFirmWare("boot.hex", IMAGE));
        assertEquals(-4, camera.StartUpdateFirmWare("boot.hex", IMAGE));
        assertTrue(events.toString(), events.toString().endsWith("status 2, status 3, status 4, status 4, status 5, status 6]"));
    }

    @Test
    public void disconnectDuringTheUpdateReportsStatus7() {
        connect();
        camera.StartUpdateFirmWare("boot.hex", IMAGE);
        camera.setUpdateStatusCallback(null);
        detach();
        attach(true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        events.clear();
        // setUpdateStatusCallback only takes effect in normal state: this one is the first's
        ReflectionHelpers.setField(camera, "mUpdateStatusCallback", (IUpdateStatusCallback) (status, progress) -> {
            events.add("status " + status);
            // Detaching inside the callback at status 4 ends the update with status 7, reported
            // before disconnect and dettach.
            if (status == 4) {
                detach();
            }
        });
        camera.StartUpdateFirmWare("boot.hex", IMAGE);
        assertEquals("[status 2, status 3, status 4, status 7, disconnect, dettach]", events.toString());
    }

    @Test
    public void stopAndDestroyEndThePreview() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        camera.setFrameCallback((depth, ir, gray) -> frames.incrementAndGet());
        connect();
        // Restarting during the preview succeeds with 0.
        assertEquals(0, camera.restartCamera());
        Thread.sleep(200);
        camera.stop();
        // After stop the frame count must be positive and stay the same over the next 200 ms.
        int count = frames.get();
        Thread.sleep(200);
        assertTrue(count > 0 && count == frames.get());
        // A stopped camera ignores a new attach, and a destroyed one reports no detach.
        attach(true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals("[connect 0, attach]", events.toString());
        camera.destroy();
        detach();
        assertEquals("[connect 0, attach]", events.toString());
    }

    @Test
    public void conversionsFillTheBitmap() {
        connect();
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // Values are little-endian 16-bit depths scaled against 2000. 0 gives black, and e8 03,
        // which is 1000, gives 1000 / 2000 * 255 = 127.5, shown as 0x7f.
        camera.Y16ToRgba(new byte[]{0, 0, (byte) 0xe8, 0x03}, bitmap, 2, 1, 2000);
        assertArrayEquals(new int[]{0xff000000, 0xff7f7f7f}, pixels(bitmap));
        // d0 07 is 2000, full scale, and 10 27 is 10000, which also ends up white.
        camera.Y16ToRgba_bf(ByteBuffer.wrap(new byte[]{(byte) 0xd0, 0x07, 0x10, 0x27}), bitmap, 2, 1, 2000);
        assertArrayEquals(new int[]{0xffffffff, 0xffffffff}, pixels(bitmap));
        // Each RGB byte triplet becomes one opaque ARGB pixel.
        camera.RgbToRgba(new byte[]{1, 2, 3, 4, 5, 6}, bitmap, 2, 1);
        assertArrayEquals(new int[]{0xff010203, 0xff040506}, pixels(bitmap));
        camera.RgbToRgba_bf(ByteBuffer.wrap(new byte[]{(byte) 0xff, 0, 0, 0, (byte) 0xff, 0}), bitmap, 2, 1);
        assertArrayEquals(new int[]{0xffff0000, 0xff00ff00}, pixels(bitmap));
    }

    static int[] pixels(Bitmap bitmap) {
        // Reads the pixels row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void logDumpSaysWhenLogcatCannotRun() {
        // Turning log dumping off and on again makes the camera try to start logcat; here it
        // cannot. It logs that under LogcatHelper instead of failing.
        camera.init(app, recorder(events));
        camera.setLogDumpFlag(false);
        camera.setLogDumpFlag(true);
        assertTrue(ShadowLog.getLogsForTag("LogcatHelper").stream().anyMatch(log -> log.msg.startsWith("logcat cannot run")));
    }
}
