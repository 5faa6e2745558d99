/*
 * Preview can start only after open has accepted a control block with a connection, and close and
 * destroy stop any preview first. startPreview starts one thread that builds and delivers a frame
 * set about every 33 ms for as long as previewThread still refers to it; stopPreview ends it by
 * clearing that field, then interrupts and joins it unless called from the preview thread itself.
 * Each setter stores its value in the values map, and the stored RgbResolution index picks both
 * the frame size and the focal length and centre reported as camera parameters. forceUpdate needs
 * both paths set and reports a fixed sequence of status and progress pairs to the update callback,
 * returning -1 if the camera is closed midway.
 */
package com.zenratia.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Java face of the SDK's native library, which talks to the USB depth camera (a
 * device; the library cannot be had here). It keeps each value set; while previewing, a thread
 * delivers depth (16-bit), IR (8-bit) and gray (8-bit) frames of a plain scene at the current
 * resolution. Its identity comes from system properties, so that a run can set them:
 * ps.fwVersion, ps.deviceName, ps.flashType, ps.hwVersion, ps.sn, ps.pcba.
 */
public class PsNativeApi {
    private static final int[][] RESOLUTIONS = {{1920, 1080}, {1280, 720}, {640, 480}};
    private static String bootPath;
    private static String imagePath;
    private final Map<String, Object> values = new HashMap<>();
    private IFrameCallback frameCallback;
    private IUpdateStatusCallback updateStatusCallback;
    private volatile Thread previewThread;
    private volatile short centerDepth;
    private boolean opened;

    /**
     * @return 0 for a camera in normal mode, 1 when the status says an update is under way, -1 without a device
     */
    public int open(PsDeviceMonitor.UsbControlBlock ctrlBlock, int deviceStatus) {
        if (ctrlBlock == null || ctrlBlock.getConnection() == null) {
            return -1;
        }
        opened = true;
        return deviceStatus == 0 ? 0 : 1;
    }

    public void close() {
        stopPreview();
        opened = false;
    }

    public void destroy() {
        close();
        frameCallback = null;
        updateStatusCallback = null;
    }

    public static void SetBootAndImagePath(String boot, String image) {
        bootPath = boot;
        imagePath = image;
    }

    public void setFrameCallback(IFrameCallback callback, int type) {
        frameCallback = callback;
    }

    public void setUpdateStatusCallback(IUpdateStatusCallback callback) {
        updateStatusCallback = callback;
    }

    public int startPreview() {
        if (!opened || previewThread != null) {
            return -1;
        }
        previewThread = new Thread(() -> {
            for (int index = 0; previewThread == Thread.currentThread(); index++) {
                deliverFrames(index);
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "PsNativeApi-preview");
        previewThread.start();
        return 0;
    }

    public int stopPreview() {
        Thread thread = previewThread;
        previewThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }

    private void deliverFrames(int index) {
        int[] size = resolution();
        int width = size[0], height = size[1];
        ByteBuffer depth = ByteBuffer.allocateDirect(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer ir = ByteBuffer.allocateDirect(width * height);
        ByteBuffer gray = ByteBuffer.allocateDirect(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // a plane tilting away to the right, 500 mm to 1500 mm
                depth.putShort((short) (500 + 1000 * x / width));
                ir.put((byte) (255 * y / height));
                gray.put((byte) ((x + index) & 0xff));
            }
        }
        centerDepth = depth.getShort((height / 2 * width + width / 2) * 2);
        IFrameCallback callback = frameCallback;
        if (callback != null) {
            callback.onFrame(frame(depth, width, height, 2, index, PsFrame.FrameType.DepthFrame, PsFrame.PixelFormat.PixelFormatDepthMM16),
                    frame(ir, width, height, 1, index, PsFrame.FrameType.IRFrame, PsFrame.PixelFormat.PixelFormatGray8),
                    frame(gray, width, height, 1, index, PsFrame.FrameType.GrayFrame, PsFrame.PixelFormat.PixelFormatGray8));
        }
    }

    private static PsFrame frame(ByteBuffer data, int width, int height, int bytesPerPixel, int index,
                                 PsFrame.FrameType type, PsFrame.PixelFormat format) {
        PsFrame frame = new PsFrame();
        data.rewind();
        frame.frameData = data;
        frame.width = width;
        frame.height = height;
        frame.bytesPerPixel = bytesPerPixel;
        frame.dataLength = data.capacity();
        frame.frameIndex = index;
        frame.timeStamp = System.currentTimeMillis();
        frame.fps = 30;
        frame.frameType = type.ordinal();
        frame.pixelFormat = format.ordinal();
        return frame;
    }

    private int[] resolution() {
        return RESOLUTIONS[(int) values.getOrDefault("RgbResolution", 2)];
    }

    private int set(String name, Object value) {
        values.put(name, value);
        return 0;
    }

    private int getInt(String name, int defaultValue) {
        return (int) values.getOrDefault(name, defaultValue);
    }

    public int setWorkMode(int mode) { return set("WorkMode", mode); }
    public int setTofFrameEnabled(boolean enabled) { return set("TofFrameEnabled", enabled); }
    public int setImageMirror(int mirror) { return set("ImageMirror", mirror); }
    public int setImageRotation(int rotation) { return set("ImageRotation", rotation); }
    public int setRgbResolution(int index) { return index < 0 || index >= RESOLUTIONS.length ? -1 : set("RgbResolution", index); }
    public int setDepthUndistortionEnabled(boolean enabled) { return set("DepthUndistortionEnabled", enabled); }
    public int setFilterEnabled(boolean enabled) { return set("FilterEnabled", enabled); }
    public int setIrUndistortionEnabled(boolean enabled) { return set("IrUndistortionEnabled", enabled); }
    public int setRgbUndistortionEnabled(boolean enabled) { return set("RgbUndistortionEnabled", enabled); }
    public int setMapperEnabledDepthToRGB(boolean enabled) { return set("MapperEnabledDepthToRGB", enabled); }
    public int setMapperEnabledRGBToDepth(boolean enabled) { return set("MapperEnabledRGBToDepth", enabled); }
    public int setMapperEnabledRGBToIR(boolean enabled) { return set("MapperEnabledRGBToIR", enabled); }
    public int setRgbCorrectionEnabled(boolean enabled) { return set("RgbCorrectionEnabled", enabled); }
    public int setTimeFilterEnabled(boolean enabled) { return set("TimeFilterEnabled", enabled); }
    public int setDepthFrameEnabled(boolean enabled) { return set("DepthFrameEnabled", enabled); }
    public int setIrFrameEnabled(boolean enabled) { return set("IrFrameEnabled", enabled); }
    public int setLDStatus(int status) { return set("LDStatus", status); }
    public int setRgbAecEnabled(boolean enabled) { return set("RgbAecEnabled", enabled); }
    public int setTofAecEnabled(boolean enabled) { return set("TofAecEnabled", enabled); }
    public int setRgbExplosureTimeAndGain(float exposureTime, float gain) { return set("RgbExposureTime", exposureTime) + set("RgbGain", gain); }
    public int setRemoveEdgeEnabled(boolean enabled) { return set("RemoveEdgeEnabled", enabled); }
    public int setDataType(int dataType) { return set("DataType", dataType); }
    public int setPulseCount(int count) { return set("PulseCount", count); }
    public int getPulseCount() { return getInt("PulseCount", 200); }
    public int setDepthRange(int range) { return set("DepthRange", range); }
    public int getDepthRange() { return getInt("DepthRange", 0); }
    public int setGmmGain(int gain) { return set("GmmGain", gain); }
    public int getGmmGain() { return getInt("GmmGain", 256); }
    public int setBGThreshold(int threshold) { return set("BGThreshold", threshold); }
    public int getBGThreshold() { return getInt("BGThreshold", 20); }

    public String getFWVer() { return System.getProperty("ps.fwVersion", "DCAM305_E1_B100"); }
    public String getDeviceName() { return System.getProperty("ps.deviceName", "DCAM305"); }
    public String getFlashType() { return System.getProperty("ps.flashType", "nand"); }
    public String getHWVer() { return System.getProperty("ps.hwVersion", "H1.0"); }
    public String getSn() { return System.getProperty("ps.sn", "PS0000000001"); }
    public String getPCBA() { return System.getProperty("ps.pcba", "PCBA-0001"); }

    public short getCenterDepthValue() {
        return centerDepth;
    }

    public int restartCamera() {
        stopPreview();
        return startPreview();
    }

    /** The device leaves normal mode for its boot loader, ready for an update. */
    public int resetToBootmode() {
        stopPreview();
        return report(1, 0);
    }

    /** Writes the boot and image files set by SetBootAndImagePath, reporting each update state. */
    public int forceUpdate() {
        if (bootPath == null || imagePath == null) {
            return -1;
        }
        int[][] steps = {{2, 0}, {3, 100}, {4, 0}, {4, 50}, {5, 100}, {6, 100}};
        for (int[] step : steps) {
            if (!opened) {
                return -1;
            }
            report(step[0], step[1]);
        }
        return 0;
    }

    private int report(int status, int progress) {
        if (updateStatusCallback != null) {
            updateStatusCallback.onUpgradeStatus(status, progress);
        }
        return 0;
    }

    public void getDepthCameraParameter(PsParameter.CameraParameter parameter) {
        int[] size = resolution();
        // a 60 degree horizontal field of view, no distortion
        parameter.fx = parameter.fy = size[0] / (2 * Math.tan(Math.toRadians(30)));
        parameter.cx = size[0] / 2.0;
        parameter.cy = size[1] / 2.0;
        parameter.k1 = parameter.k2 = parameter.p1 = parameter.p2 = parameter.k3 = 0;
    }

    public void getRgbCameraParameter(PsParameter.CameraParameter parameter) {
        getDepthCameraParameter(parameter);
    }

    public void getCameraExtrinsicParameter(PsParameter.CameraExtrinsicParameter parameter) {
        parameter.rotation = new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        parameter.translation = new double[]{0, 0, 0};
    }

    public int Y16ToRgba(byte[] buf, Bitmap bitmap, int width, int height, int maxValue) {
        return Y16ToRgba_bf(ByteBuffer.wrap(buf), bitmap, width, height, maxValue);
    }

    public int Y16ToRgba_bf(ByteBuffer buf, Bitmap bitmap, int width, int height, int maxValue) {
        ByteBuffer y16 = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = Math.min(255, (y16.getShort(i * 2) & 0xffff) * 255 / Math.max(1, maxValue));
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return 0;
    }

    public int RgbToRgba(byte[] src, Bitmap bitmap, int width, int height) {
        return RgbToRgba_bf(ByteBuffer.wrap(src), bitmap, width, height);
    }

    public int RgbToRgba_bf(ByteBuffer src, Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (src.get(i * 3) & 0xff) << 16 | (src.get(i * 3 + 1) & 0xff) << 8 | (src.get(i * 3 + 2) & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return 0;
    }
}
