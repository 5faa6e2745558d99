/*
 * Runs the README's calls in order against a camera that the shadow USB host reports as attached
 * with permission: init, start, a depth range change, a short wait for frames, a read-back, stop
 * and destroy.
 */
package com.zenratia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example of the depth-camera SDK, run by name under Robolectric, whose USB shadow plays
 * the host: a camera attached, permission granted. It prints what the listener and the frame
 * callback received.
 */
@RunWith(RobolectricTestRunner.class)
public class PsCameraExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Passing true grants permission with the attach, so no permission request has to be
        // answered.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(PsCameraTest.usbCamera(), true);

        // the README's example
        PsCamera camera = new PsCamera();
        // The frame callback is set before init and start so it receives the first frames.
        camera.setFrameCallback((depth, ir, gray) -> System.out.println("frame " + depth.frameIndex + ": depth "
                + depth.width + "x" + depth.height + ", IR " + ir.dataLength + " bytes, gray " + gray.dataLength + " bytes"));
        camera.init(context, new PsCamera.OnPicoCameraConnectListener() {
            public void onConnect(int status) { System.out.println("connected, status " + status + ", firmware " + camera.getFWVerion()); }
            public void onDisconnect() { System.out.println("disconnected"); }
            public void onError() { System.out.println("error"); }
            public void onAttach() { System.out.println("attached"); }
            public void onCancel() { System.out.println("permission refused"); }
            public void onDettach() { System.out.println("detached"); }
        });
        camera.start(context);
        camera.setDepthRange(1);
        // Leaves 200 ms for frames to arrive and be printed before the values are read.
        Thread.sleep(200);
        System.out.println("depth range " + camera.getDepthRange() + ", centre depth " + camera.getCenterDepthValue() + " mm");
        // Stops the preview first, then releases the camera.
        camera.stop();
        camera.destroy();
    }
}
