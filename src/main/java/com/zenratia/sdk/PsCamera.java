/*
 * Wraps a USB depth camera for an Android app. A PsDeviceMonitor reports attach, connect,
 * disconnect and detach events to an inner listener; on a new connection it opens a PsNativeApi,
 * pushes the cached settings into it, starts preview and relays the event to the app's
 * OnPicoCameraConnectListener. The app calls init, then start and stop around its visible
 * lifetime, and destroy at the end. Tuning setters store values while no preview runs and call the
 * native camera once it does, and most setters and getters do nothing while deviceStatus is not
 * DEVICE_NORMAL. deviceStatus acts as a firmware-update state machine, moved by open results,
 * native update callbacks, disconnects and StartUpdateFirmWare, which checks image file names
 * against the connected device before switching it to boot mode.
 */
package com.zenratia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.nio.ByteBuffer;

public class PsCamera {
    private static final String TAG = "PsCamera";
    /**
     * Gates the extra info logs written while parsing the firmware version in onConnect.
     */
    private static final boolean DEBUG = true;    //debug
    /**
     * Logged once by the first init and returned unchanged by getSDKVerion.
     */
    private static final String sdkVersion = "1.3.8.27";
    private final Object mSync = new Object();
    /**
     * Current native camera. onConnect replaces it on each new connection, and it stays null
     * before the first open, after destroy, and after an open that failed.
     */
    private PsNativeApi mNativeApi = null;
    /**
     * Given to the native camera only inside onConnect after a normal open, so a callback set
     * later reaches the device only on the next new connection.
     */
    private IFrameCallback mFrameCallback = null;
    /**
     * App-supplied update listener. It is fed through PsUpdateStatusCallback during an update and
     * called directly by onDisconnect.
     */
    private IUpdateStatusCallback mUpdateStatusCallback = null;

    private PsDeviceMonitor mDeviceMonitor;

    private Context mContext = null;
    /**
     * Starts true, so init begins dumping logcat; destroy and setLogDumpFlag(false) clear it.
     */
    private boolean shouldDumpLog = true;
    /**
     * Set in onConnect once preview is running and cleared only by stop and destroy, not by
     * onDisconnect. Setters use it to choose between storing a value and sending it to the device.
     */
    private boolean isStartPreview = false;

    /**
     * Cached tuning values with their defaults. Setters write them while no preview runs, and
     * onConnect replays them into each newly opened camera, so choices made before connecting, or
     * on an earlier connection, carry over.
     */
    private int mPulseCount = 200;
    private int mDepthRange = 0;
    private int mThreshold = 20; //20
    private int mGmmGain = 256;
    private int mRgbResolutionIndex = 2;
    private int mDataType = 3;
    private int mWorkMode = 1;
    /**
     * Name of the video-class USB interface found in onConnect; getDeviceName returns it.
     */
    private String mDeviceName = "";
    /**
     * Stored only on the first init, when the monitor is created.
     */
    private OnPicoCameraConnectListener mOnPicoCameraConnectListener;


    private boolean bDepthFilterEnabled = true;
    private boolean bDepthTimeFilterEnabled = false;
    private boolean bDepthUndistortionEnabled = false;
    private boolean bDepthRemoveEdgeEnabled = true;

    private boolean bIrUndistortionEnabled = false;

    private boolean bRgbCorrectionEnabled = false;
    private boolean bRgbUndistortionEnabled = false;
    private boolean bMapDepthToRgbEnabled = false;
    private boolean bMapRgbToDepthEnabled = true;
    private boolean bMapRgbToIrEnabled = true;

    private boolean bDepthFrameEnabled = true;
    private boolean bIrFrameEnabled = true;
    private boolean bTofFrameEnabled = true;
    private boolean bRgbFrameEnabled = true;

    private int mMirrorValue = 0;
    private int mImageRotation = 0;
    private float mExposureTime = 0.0f;
    private float mGain = 0.0f;
    private boolean bRgbAecEnabled = true;
    private boolean bTofAecEnabled = true;

    /**
     * Device details read in onConnect, and only when a connect listener is set.
     * StartUpdateFirmWare uses flashType, deviceType and subFwVerion to accept or reject image
     * files.
     */
    String fwVerion = "";
    String deviceName = "";
    String flashType = "";
    String deviceType = "";
    /**
     * Firmware sub-version parsed from fwVerion. It stays 0 when parsing failed or never ran, and
     * in that state StartUpdateFirmWare refuses a normal-mode update with -2.
     */
    int subFwVerion = 0;
    private int mLastVersion = 0;

    /**
     * Created once in init and attached to every native camera whose open returns 0 or 1. It
     * copies native update statuses into deviceStatus.
     */
    PsUpdateStatusCallback  psUpdateCallback = null;


    //update status
    public final int DEVICE_NORMAL = 0x00;
    /**
     * These are instance fields, but their initializers are constants, so they can serve as case
     * labels in onDisconnect. Native update statuses are compared against these values.
     */
    public final int DEVICE_UPDATE_BEGIN = 0x01;
    public final int DEVICE_UPDATE_BOOT_BEGIN = 0x02;
    public final int DEVICE_UPDATE_BOOT_END = 0x03;
    public final int DEVICE_UPDATE_IMG_BEGIN = 0x04;
    public final int DEVICE_UPDATE_IMG_END = 0x05;
    public final int DEVICE_UPDATE_END = 0x06;
    /**
     * Starts at DEVICE_NORMAL. onConnect, PsUpdateStatusCallback, onDisconnect and
     * StartUpdateFirmWare change it, and its value is passed to the native open so the device
     * knows whether an update is under way.
     */
    private int deviceStatus = DEVICE_NORMAL;

    /**
     * the USB device connect event listener type define
     */
    public interface OnPicoCameraConnectListener {
        /**
         * called when device opened
         *
         * @param  camera camera status
         */
        public void onConnect(int camera);
        /**
         * called when the USB device disconnects
         */
        public void onDisconnect();
        /**
         * called when device open error
         */
        public void onError();
        /**
         * called when a USB device is attached
         */
        public void onAttach();
        /**
         * called when USB device cancel
         */
        public void onCancel();
        /**
         * called when USB device dettached
         */
        public void onDettach();
    }

    /**
     * Bridges monitor events to the native camera and the app listener. The value passed to the
     * app's onConnect is DEVICE_NORMAL after a normal open and DEVICE_UPDATE_BEGIN in update mode.
     */
    private final PsDeviceMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new PsDeviceMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            Log.e(TAG, "onAttach:");
            if (mDeviceMonitor != null) {
                // Permission is requested before the app hears about the attach.
                mDeviceMonitor.requestPermission(device);
            }
            if(mOnPicoCameraConnectListener != null){
                mOnPicoCameraConnectListener.onAttach();
            }

        }

        @Override
        public void onConnect(UsbDevice device, PsDeviceMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

            Log.e(TAG, "onConnect:");
            // The monitor reports an existing connection, so the current native camera is reused
            // and only preview restarts; no settings are replayed.
            if (!createNew) {
                if (mNativeApi != null) {
                    mNativeApi.startPreview();
                    isStartPreview = true;
                }
            } else {
                String infoName = null;

                int infCount = device.getInterfaceCount();

                // If several interfaces are video class, the last one's name is kept in
                // mDeviceName.
                for(int i = 0; i < infCount; ++i)
                {
                    if (device.getInterface(i) != null) {
                        infoName = device.getInterface(i).getName();
                    }

                    if(infoName != null && device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO)
                    {
                        mDeviceName = infoName;
                    }
                }

                int ret = -1;
                // Any previous native camera is destroyed and followed by a 100 ms pause before a
                // new one opens; an interrupted sleep is ignored.
                if (mNativeApi != null) {
                    mNativeApi.destroy();
                    mNativeApi = null;
                    try {
                        Thread.sleep(100);
                    }catch (Exception e){
                    }
                }
                PsNativeApi camera = new PsNativeApi();
                // In the switch below, 0 means a normal open, 1 means update mode, and any other
                // value is an error.
                ret = camera.open(ctrlBlock, deviceStatus);

                Log.i(TAG, "onConnect: ret:" + ret);

                switch (ret)
                {
                    case 0:
                    {
                        // A normal open ends any update state left over from before the reconnect.
                        deviceStatus = DEVICE_NORMAL;

                        if (mFrameCallback != null) {
                            camera.setFrameCallback(mFrameCallback, 0);
                        }
                        else{
                            Log.i(TAG, "onConnect: mFrameCallback:" + mFrameCallback);
                        }
                        if(psUpdateCallback != null)
                        {
                            camera.setUpdateStatusCallback(psUpdateCallback);
                        }


                        // The cached settings are pushed before startPreview, and mNativeApi is
                        // published only after that, so the device starts with the values the app
                        // chose.
                        camera.setWorkMode(mWorkMode);

                        camera.setTofFrameEnabled(bTofFrameEnabled);

                        camera.setImageMirror(mMirrorValue);

                        camera.setImageRotation(mImageRotation);

                        camera.setRgbResolution(mRgbResolutionIndex);
                        camera.setDepthUndistortionEnabled(bDepthUndistortionEnabled);
                        camera.setFilterEnabled(bDepthFilterEnabled);
                        camera.setIrUndistortionEnabled(bIrUndistortionEnabled);

                        camera.setRgbUndistortionEnabled(bRgbUndistortionEnabled);
                        camera.setMapperEnabledDepthToRGB(bMapDepthToRgbEnabled);
                        camera.setMapperEnabledRGBToDepth(bMapRgbToDepthEnabled);
                        camera.setMapperEnabledRGBToIR(bMapRgbToIrEnabled);
                        camera.setPulseCount(mPulseCount);
                        camera.setDepthRange(mDepthRange);
                        camera.setGmmGain(mGmmGain);
                        camera.setBGThreshold(mThreshold);
                        camera.setDataType(mDataType);
                        camera.setTimeFilterEnabled(bDepthTimeFilterEnabled);
                        camera.setRemoveEdgeEnabled(bDepthRemoveEdgeEnabled);
                        camera.setRgbCorrectionEnabled(bRgbCorrectionEnabled);
                        camera.setDepthFrameEnabled(bDepthFrameEnabled);
                        camera.setIrFrameEnabled(bIrFrameEnabled);
                        camera.setRgbAecEnabled(bRgbAecEnabled);
                        camera.setTofAecEnabled(bTofAecEnabled);


                        // mNativeApi and isStartPreview are set only after preview starts; from
                        // then on, setters go straight to the device.
                        camera.startPreview();

                        mNativeApi = camera;

                        isStartPreview = true;


                        // Version, type and flash details are read only when a listener is
                        // registered. Without one, subFwVerion and deviceType keep their old
                        // values, which are 0 and empty on the first connect.
                        if (mOnPicoCameraConnectListener != null) {
                            fwVerion = mNativeApi.getFWVer();
                            // Takes everything two characters past the last underscore. For
                            // "ABC_V12", the underscore is at 3 and substring(5) gives "12", so
                            // subFwVerion becomes 12. Non-digits there raise an exception and set
                            // it to 0. With no underscore, the old value is kept.
                            int index_last_ = fwVerion.lastIndexOf("_");
                            if (-1 != index_last_) {
                                try {
                                    subFwVerion = Integer.parseInt(fwVerion.substring(index_last_+2));
                                    if (0 == mLastVersion) {
                                        mLastVersion = subFwVerion;
                                    } else if(mLastVersion != subFwVerion){
                                        mLastVersion = subFwVerion;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "subfwVerion parseInt()  parameter invalid ");
                                    subFwVerion = 0;
                                }
                                if (DEBUG) Log.i(TAG, "subfwVerion " + subFwVerion);
                            }

                            int index_first_ = fwVerion.indexOf("_");
                            if(-1 != index_first_)
                            {

                                // Takes the text before the first underscore, which is "ABC" in
                                // the example above. With no underscore, the old deviceType is
                                // kept.
                                deviceType = fwVerion.substring(0, index_first_);
                                if (DEBUG) Log.i(TAG, "deviceType " + deviceType);
                            }

                            deviceName = mNativeApi.getDeviceName();

                            flashType = mNativeApi.getFlashType();

                            // deviceStatus was just reset, so the listener receives DEVICE_NORMAL
                            // here.
                            mOnPicoCameraConnectListener.onConnect(deviceStatus);
                        }


                        break;
                    }
                    case 1:
                    {
                        // In update mode the camera is kept so forceUpdate can reach it. No frame
                        // callback, settings or preview are set up, and isStartPreview is left
                        // unchanged.
                        mNativeApi = camera;
                        Log.i(TAG, "onConnect: mNativeApi " + mNativeApi);

                        // Only DEVICE_NORMAL moves to DEVICE_UPDATE_BEGIN. A status from a later
                        // update step is kept as it is, and the listener below then is not
                        // notified.
                        if(DEVICE_NORMAL == deviceStatus)
                        {
                            deviceStatus = DEVICE_UPDATE_BEGIN;
                        }

                        if(psUpdateCallback != null) {
                            camera.setUpdateStatusCallback(psUpdateCallback);
                        }

                        //for update mode
                        if(mOnPicoCameraConnectListener != null && DEVICE_UPDATE_BEGIN == deviceStatus){

                            mOnPicoCameraConnectListener.onConnect(deviceStatus);
                        }

                        break;
                    }
                    default:
                    {
                        // The failed camera object is dropped. mNativeApi stays null because any
                        // previous camera was destroyed above.
                        if (mOnPicoCameraConnectListener != null) {
                            mOnPicoCameraConnectListener.onError();
                        }
                        break;
                    }
                }
            }

        }

        @Override
        public void onDisconnect(UsbDevice device, PsDeviceMonitor.UsbControlBlock ctrlBlock) {

            Log.e(TAG, "onDisconnect: deviceStatus:" + deviceStatus);
            if (device != null) {

                // After boot or image steps, this reports onUpgradeStatus(7, 0) straight to the
                // app callback and returns to DEVICE_NORMAL. Because it bypasses psUpdateCallback,
                // deviceStatus never becomes 7. DEVICE_UPDATE_END returns to normal silently.
                // NORMAL, UPDATE_BEGIN and BOOT_BEGIN are kept, so an update in its early stage
                // survives the reconnect.
                switch (deviceStatus)
                {
                    case DEVICE_NORMAL:
                    {
                        break;
                    }
                    case DEVICE_UPDATE_BEGIN:
                    {
                        break;
                    }
                    case DEVICE_UPDATE_BOOT_BEGIN:
                    {
                        break;
                    }
                    case DEVICE_UPDATE_BOOT_END:
                    {
                        if(mUpdateStatusCallback != null)
                        {
                            mUpdateStatusCallback.onUpgradeStatus(7, 0);
                        }

                        deviceStatus = DEVICE_NORMAL;
                        break;
                    }
                    case DEVICE_UPDATE_IMG_BEGIN:
                    {
                        if(mUpdateStatusCallback != null)
                        {
                            mUpdateStatusCallback.onUpgradeStatus(7, 0);
                        }
                        deviceStatus = DEVICE_NORMAL;
                        break;
                    }
                    case DEVICE_UPDATE_IMG_END:
                    {
                        if(mUpdateStatusCallback != null)
                        {
                            mUpdateStatusCallback.onUpgradeStatus(7, 0);
                        }

                        deviceStatus = DEVICE_NORMAL;
                        break;
                    }
                    case DEVICE_UPDATE_END:
                    {
                        deviceStatus = DEVICE_NORMAL;
                        break;
                    }
                    default:
                    {
                        Log.e(TAG, "onDisconnect: deviceStatus:" + deviceStatus + "is invalid.");
                        break;
                    }
                }
                // Preview stops only when the device ended up normal. The native camera is not
                // destroyed here; the next new connection or destroy does that.
                if(deviceStatus == DEVICE_NORMAL)
                {
                    if(mNativeApi != null)
                    {
                        mNativeApi.stopPreview();
                    }
                }

                if(mOnPicoCameraConnectListener != null)
                {
                    mOnPicoCameraConnectListener.onDisconnect();
                }
            }

        }

        @Override
        public void onDettach(UsbDevice device) {
            Log.e(TAG, "onDettach:");
            if(device!=null)
            {
                if(mNativeApi != null)
                {
                    // Closes the native camera but keeps the reference. The next new connection
                    // calls destroy on it before opening another.
                    mNativeApi.close();
                }

                if(mOnPicoCameraConnectListener != null)
                {
                    mOnPicoCameraConnectListener.onDettach();
                }
            }
        }

        @Override
        public void onCancel(UsbDevice device) {
            // Only relays the event to the app.
            if (mOnPicoCameraConnectListener != null) {
                mOnPicoCameraConnectListener.onCancel();
            }
        }
    };

    /**
     * Native update progress drives deviceStatus directly, since each reported status replaces it
     * before being forwarded. Setters and getters therefore stay idle until the status returns to
     * DEVICE_NORMAL.
     */
    public class PsUpdateStatusCallback implements IUpdateStatusCallback {

        @Override
        public void onUpgradeStatus(int status, int percentage) {
            deviceStatus = status;
            Log.i(TAG, "onUpgradeStatus deviceStatus:" + deviceStatus);
            if(mUpdateStatusCallback != null){
                mUpdateStatusCallback.onUpgradeStatus(status, percentage);
            }
        }
    }


    /**
     * Initialize the class before use it.
     *
     * @param context
     * @param listener Camera connect event listener
     */
    public void init(final Context context, final OnPicoCameraConnectListener listener) {
        Log.e(TAG, "init");
        // mContext is updated on every call, but the monitor and app listener are set only on the
        // first call. A second init keeps the original listener.
        mContext = context;
        // The log dump starts only when the flag is set and a context is given.
        if (shouldDumpLog) {
            if(context != null)
            {
                LogcatHelper.getInstance(context).start();
            }
        }
        if (null == mDeviceMonitor) {
            mDeviceMonitor = new PsDeviceMonitor(context, mOnDeviceConnectListener);
            mOnPicoCameraConnectListener = listener;
            Log.e(TAG, "current SDK version is  " + sdkVersion);
        }
        else {
            Log.e(TAG, "DeviceMonitor is already exist");
        }

        // Created once, so every connection shares the same update relay.
        if(null == psUpdateCallback){
            psUpdateCallback = new PsUpdateStatusCallback();
        }



    }

    /**
     * Start the class before use it, typically call in your Activity's onStart
     *

     * @param context
     */
    public void start(final Context context)
    {
        Log.e(TAG, "start:");
        // Does nothing before init has created the monitor.
        if (null != mDeviceMonitor) {
            mDeviceMonitor.register();
        }
    }

    /**
     * Stop the preview and unregister the device monitor, typically call in your Activity's onStop
     */
    public void stop()
    {
        Log.e(TAG, "stop:");

        // Preview stops only if it was started. The native camera stays open until destroy or the
        // next new connection.
        if(isStartPreview){
            if (mNativeApi != null) {
                mNativeApi.stopPreview();
            }
            isStartPreview = false;
        }
        if (null != mDeviceMonitor) {
            mDeviceMonitor.unregister();
        }
    }

    /**
     * Destroy the class, releasing the device monitor and the native api
     */
    public void destroy() {
        Log.e(TAG, "destroy:");
        // Callbacks and the listener are cleared first, then the monitor and native camera are
        // released.
        mFrameCallback = null;
        mUpdateStatusCallback = null;
        mOnPicoCameraConnectListener = null;
        if (null != mDeviceMonitor) {
            mDeviceMonitor.destroy();
            mDeviceMonitor = null;
        }
        if (mNativeApi != null) {
            mNativeApi.destroy();
            mNativeApi = null;
        }
        if (mContext != null) {
            if (shouldDumpLog) {
                LogcatHelper.getInstance(mContext).stop();
                // Clearing the flag keeps a later init from restarting the dump until
                // setLogDumpFlag(true) is called.
                shouldDumpLog = false;
            }
            mContext = null;
        }
        isStartPreview = false;
    }

    /**
     *  reset to boot mode
     *
     */
    public void ResetToBootmode() {
        // Acts only while preview is marked as started; otherwise the call does nothing.
        if(isStartPreview)
        {
            if(mNativeApi != null)
            {
                mNativeApi.resetToBootmode();
            }
            else
            {
                Log.e(TAG, "ResetToBootmode: mNativeApi  is null ");
            }
        }
    }

    /**
     *  Update device fireware
     * @param bootHex boot file path
     * @param imgHex image file path
     * @return 0 on success, -1 flash type mismatch, -2 invalid or older firmware version,
     *         -3 device type mismatch, -4 device status not allowing update
     */
    public int StartUpdateFirmWare(String bootHex, String imgHex)
    {
        // Works in two phases. In DEVICE_NORMAL, it checks the image file name, records the paths
        // and sends the device to boot mode. In DEVICE_UPDATE_BEGIN, reached after an open that
        // returned 1, it starts the flashing.
        Log.i(TAG, "bootPath:" + bootHex + " deviceStatus:" + deviceStatus);
        Log.i(TAG, "imagePath:" + imgHex + " deviceStatus:" + deviceStatus);
        if(DEVICE_UPDATE_BEGIN == deviceStatus)
        {
            // In update mode, the only name check is that the image path contains "DCAM305"; flash
            // type and version are not checked in this branch.
            if(-1 == imgHex.indexOf("DCAM305"))
            {
                Log.e(TAG, "Device type mismatched");
                return -3;
            }
            Log.i(TAG, "Device type check pass");
            // The static call stores the paths on the PsNativeApi class rather than on a
            // particular camera instance.
            PsNativeApi.SetBootAndImagePath(bootHex, imgHex);
            if(mNativeApi != null)
            {
                mNativeApi.forceUpdate();
            }
            else{
                Log.i(TAG, "StartUpdateFirmWare: mNativeApi " + mNativeApi);
            }
            return 0;
        }
        else if(DEVICE_NORMAL == deviceStatus)
        {
            int index_first = -1;
            int index_second = -1;
            int index_third = -1;
            int imgFwVerion = 0;

            // The device's flash type must appear in the image path. For example, "nor" with a
            // path containing "nor" passes, while "nand" with no "nand" in the path returns -1.
            // Any other flash type, including the empty default, always fails.
            if(!(flashType.equals("nand") && -1 != imgHex.indexOf("nand"))
                && !(flashType.equals("nor") && -1 != imgHex.indexOf("nor")))
            {
                Log.e(TAG, "Flash type mismathced");
                return -1;
            }

            Log.i(TAG, "Flash type check pass");


            //check subFwVerion
            index_first = imgHex.indexOf("_");
            if(-1 != index_first)
            {
                index_second = imgHex.indexOf("_", index_first + 1);
            }

            if(-1 != index_second)
            {
                index_third = imgHex.indexOf("_", index_second + 1);
            }

            if(-1 != index_third)
            {
                try {
                    imgFwVerion = Integer.parseInt(imgHex.substring(index_second + 2, index_third));
                }catch(Exception e)
                {
                    Log.e(TAG, "Fw version type format is invalid");
                    return -2;
                }
            }


            // A name with fewer than three underscores leaves imgFwVerion at 0 and is always
            // rejected here: subFwVerion 0 counts as an invalid old version, and any higher value
            // counts as a rollback. An equal version passes.
            if((imgFwVerion < subFwVerion) || (0 == subFwVerion))
            {
                if(0 == subFwVerion)
                {
                    Log.e(TAG, "old Fw version format is invalid");
                    return -2;
                }
                else
                {
                    Log.e(TAG, "Fw version cannot be rolled back");
                    return -2;
                }

            }

            Log.i(TAG, "Fw version check pass");

            //check device type

            if(deviceType.isEmpty() || (-1 == imgHex.indexOf(deviceType)))
            {
                Log.e(TAG, "Device type mismatched");
                return -3;
            }

            Log.i(TAG, "Device type check pass");

            if(mNativeApi == null)
            {
                return -4;
            }
            // The order is: store paths, stop native preview, then reset. Stopping preview does
            // not clear isStartPreview, so ResetToBootmode still runs. Setting DEVICE_UPDATE_BEGIN
            // then idles the setters and getters and routes the next call to the first branch.
            PsNativeApi.SetBootAndImagePath(bootHex, imgHex);
            mNativeApi.stopPreview();
            ResetToBootmode();
            deviceStatus = DEVICE_UPDATE_BEGIN;
            return 0;
        }

        // Reached when an update step is already in progress.
        return -4;
    }


    /**
     * This method set the ldPulse count
     *
     * @param ldPulse pulse count
     * @return int return 0 as success.
     */
    public int setPulseCount(int ldPulse) {
        // Every tuning setter below follows this pattern. During an update it returns 0 and
        // changes nothing. Without preview it only stores the value. With preview it calls the
        // device and, for numeric settings, stores the value only on a 0 result. With preview but
        // no native camera, it returns 0 and stores nothing.
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mPulseCount = ldPulse;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setPulseCount(ldPulse);
            if (ret == 0)
                mPulseCount = ldPulse;
        }
        return ret;
    }

    /**
     * This method set the depth range of the depth camera
     *
     * @param range depth range
     * @return int return 0 as success.
     */
    public int setDepthRange(int range) {
        // The stored range is what onConnect sends to a newly opened camera.
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mDepthRange = range;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setDepthRange(range);
            if (ret == 0)
                mDepthRange = range;
        }
        return ret;
    }

    /**
     * This method set the gmm gain
     *
     * @param gain gmmGain default value is 256
     * @return int return 0 as success.
     */
    public int setGmmGain(int gain) {
        // The stored gain is replayed at each new connection.
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mGmmGain = gain;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setGmmGain(gain);
            if (ret == 0)
                mGmmGain = gain;
        }
        return ret;
    }

    /**
     * This method set the  frame callback interface implemented by the outside user
     *
     * @param frameCallback  IFrameCallback
     */
    public void setFrameCallback(IFrameCallback frameCallback)
    {
        // Ignored during an update. Otherwise it only replaces the stored callback, which
        // onConnect hands to the next camera it opens normally.
        if(deviceStatus != DEVICE_NORMAL)
        {
            return;
        }
        mFrameCallback = frameCallback;
    }

    /**
     * This method set the  update status callback interface implemented by the outside user
     *
     * @param updateStatusCallback  IUpdateStatusCallback
     */
    public void setUpdateStatusCallback(IUpdateStatusCallback updateStatusCallback)
    {
        // Ignored unless the device is normal, so the app callback cannot be swapped in the middle
        // of an update.
        if(deviceStatus != DEVICE_NORMAL)
        {
            return;
        }
        mUpdateStatusCallback = updateStatusCallback;
    }

    /**
     *  This method set the enable/disable of the log file dump
     *
     * @param enableDumpfile for dump/not dump the log file.
     */
    public void setLogDumpFlag(boolean enableDumpfile)
    {
        // Acts only on a change. Enabling without a context still records the flag, so the next
        // init with a context starts the dump.
        if(shouldDumpLog != enableDumpfile)
        {
            if((enableDumpfile == true) && (null != mContext)){
                LogcatHelper.getInstance(mContext).start();

            }
            else if(enableDumpfile == false)
            {
                if(mContext != null) {
                    LogcatHelper.getInstance(mContext).stop();
                }
            }
            shouldDumpLog = enableDumpfile;
        }

    }


    /**
     *  Get depth value of the center point.
     * @return depth value.
     */
    public short getCenterDepthValue()
    {
        return mNativeApi.getCenterDepthValue();
    }


    /**
     *  Get the USB device monitor.
     * @return device monitor.
     */
    public PsDeviceMonitor getUSBMonitor(){
        return mDeviceMonitor;
    }

    /**
     * translate Y16 format data to an RGBA bitmap.
     * @param buf : Y16 bytes value.
     * @param bitmap : Output of bitmap buffer
     * @param width : the bitmap width
     * @param height : bitmap height.
     * @param maxValue : maximum value used for the conversion.
     * @return int return 0 as success.
     */
    public int Y16ToRgba(byte[] buf, Bitmap bitmap, int width, int height, int maxValue)
    {
        int result = 0;
        // Without a native camera, this returns 0 and leaves the bitmap untouched, so a 0 result
        // alone does not show that a conversion happened.
        if(null != mNativeApi)
        {
            result =  mNativeApi.Y16ToRgba(buf, bitmap, width, height, maxValue);
        }
        return result;
    }

    /**
     * translate Y16 format data to an RGBA bitmap.
     * @param buf : Y16 ByteBuffer.
     * @param bitmap : Output of bitmap buffer
     * @param width : the bitmap width
     * @param height : bitmap height.
     * @param maxValue : maximum value used for the conversion.
     * @return int return 0 as success.
     */
    public int Y16ToRgba_bf(ByteBuffer buf, Bitmap bitmap, int width, int height, int maxValue)
    {
        int result = 0;
        // Same as Y16ToRgba, but for a ByteBuffer source.
        if(null != mNativeApi)
        {
            result =  mNativeApi.Y16ToRgba_bf(buf, bitmap, width, height, maxValue);
        }
        return result;
    }

    /**
     * translate U8 format to Bitmap of RGB data.
     * @param src : RGB bytes value.
     * @param bitmap : Output of bitmap buffer
     * @param width : the bitmap width
     * @param height : bitmap height.
     * @return int return 0 as success.
     */
    public int RgbToRgba(byte[] src, Bitmap bitmap, int width, int height)
    {
        int result = 0;
        if(null != mNativeApi)
        {
            // Returns 0 without writing the bitmap when no camera is open.
            result =  mNativeApi.RgbToRgba(src, bitmap, width, height);
        }
        return result;
    }

    /**
     * translate U8 format to Bitmap of RGB data.
     * @param src : RGB ByteBuffer.
     * @param bitmap : Output of bitmap buffer
     * @param width : the bitmap width
     * @param height : bitmap height.
     * @return int return 0 as success.
     */
    public int RgbToRgba_bf(ByteBuffer src, Bitmap bitmap, int width, int height)
    {
        int result = 0;
        if(null != mNativeApi)
        {
            // ByteBuffer variant of RgbToRgba, with the same no-camera result.
            result =  mNativeApi.RgbToRgba_bf(src, bitmap, width, height);
        }
        return result;
    }

    /**
     * This method set the data type of the camera
     *
     * @param dataType : data type
     * @return int return 0 as success.
     */
    public int setDataType(int dataType)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        // The data type is stored here and replayed at connect, like the other numeric settings.
        if (!isStartPreview) {
            mDataType = dataType;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setDataType(dataType);
            if (ret == 0)
                mDataType = dataType;
        }

        return ret;
    }

    /**
     * This method set the work mode of the camera
     *
     * @param workmode work mode
     * @return int return 0 as success.
     */
    public int setWorkMode(int workmode)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        // mWorkMode is the stored mode that setTofFrameEnabled reads. It changes only when the
        // device accepts the mode or when no preview runs.
        if (!isStartPreview) {
            mWorkMode = workmode;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setWorkMode(workmode);
            if (ret == 0) {
                mWorkMode = workmode;
            }
        }
        return ret;
    }


    /**
     * This method set the background threshold of the camera
     *
     * @param threshold : background threshold
     * @return int return 0 as success.
     */
    public int setBGThreshold(int threshold)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mThreshold = threshold;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setBGThreshold(threshold);
            if (ret == 0)
                mThreshold = threshold;
        }
        return ret;
    }


    /**
     * This method fills the given object with the depth camera parameters.
     *
     * @param depthParameter output parameter.
     */
    public void getDepthCameraParameter(PsParameter.CameraParameter depthParameter)
    {
        // Leaves the given object unchanged when no camera is open. Unlike the setters, it does
        // not check deviceStatus.
        if(null != mNativeApi)
        {
            mNativeApi.getDepthCameraParameter(depthParameter);
        }
    }


    /**
     * Fills rgbParameter from the native camera; it is left unchanged without one.
     */
    public void getRgbCameraParameter(PsParameter.CameraParameter rgbParameter)
    {
        if(null != mNativeApi)
        {
            mNativeApi.getRgbCameraParameter(rgbParameter);
        }
    }


    /**
     * Fills the extrinsic parameters from the native camera, or leaves them unchanged when none is
     * open.
     */
    public void getCameraExtrinsicParameter(PsParameter.CameraExtrinsicParameter cameraExtrinsicParameter)
    {
        if(null != mNativeApi)
        {
            mNativeApi.getCameraExtrinsicParameter(cameraExtrinsicParameter);
        }
    }

    /**
     * The stored index defaults to 2 and is sent before preview starts in onConnect.
     */
    public int setRgbResolution(int index)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mRgbResolutionIndex = index;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setRgbResolution(index);
            if (ret == 0)
                mRgbResolutionIndex = index;
        }
        return ret;
    }


    public int setRgbUndistortionEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bRgbUndistortionEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setRgbUndistortionEnabled(enabled);
            // Boolean switches like this one store the flag after the native call whatever it
            // returns, unlike the numeric setters, which store only on a 0 result.
            bRgbUndistortionEnabled = enabled;
        }
        return ret;
    }

    public int setDepthUndistortionEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bDepthUndistortionEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setDepthUndistortionEnabled(enabled);
            bDepthUndistortionEnabled = enabled;
        }
        return ret;
    }

    public int setIrUndistortionEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bIrUndistortionEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setIrUndistortionEnabled(enabled);
            bIrUndistortionEnabled = enabled;
        }
        return ret;
    }


    public int setFilterEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bDepthFilterEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setFilterEnabled(enabled);
            bDepthFilterEnabled = enabled;
        }
        return ret;
    }


    public int setRgbCorrectionEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bRgbCorrectionEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setRgbCorrectionEnabled(enabled);
            bRgbCorrectionEnabled = enabled;
        }
        return ret;
    }


    public int setTimeFilterEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bDepthTimeFilterEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setTimeFilterEnabled(enabled);
            bDepthTimeFilterEnabled = enabled;
        }
        return ret;
    }


    public int setDepthFrameEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bDepthFrameEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setDepthFrameEnabled(enabled);
            bDepthFrameEnabled = enabled;
        }
        return ret;
    }

    public int setIrFrameEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bIrFrameEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setIrFrameEnabled(enabled);
            bIrFrameEnabled = enabled;
        }
        return ret;
    }

    public int setTofFrameEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bTofFrameEnabled = enabled;
        } else if (mNativeApi != null) {
            // The return value covers only the frame switch. onConnect sets this flag through the
            // native setter directly, so the extra LD step below happens only through this method.
            ret = mNativeApi.setTofFrameEnabled(enabled);
            // work mode 2 also needs the LD status switched
            if(2 == mWorkMode){
                mNativeApi.setLDStatus(true == enabled ? 1 : 0);
            }
            bTofFrameEnabled = enabled;
        }
        return ret;
    }

    public int setImageMirror(int mirror)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mMirrorValue = mirror;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setImageMirror(mirror);
            if (ret == 0)
                mMirrorValue = mirror;
        }
        return ret;
    }

    public int setRgbAecEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bRgbAecEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setRgbAecEnabled(enabled);
            bRgbAecEnabled = enabled;
        }
        return ret;
    }

    public int setTofAecEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bTofAecEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setTofAecEnabled(enabled);
            bTofAecEnabled = enabled;
        }
        return ret;
    }

    public int setRgbExposureTimeAndGain(float expouser_time, float gain) {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            mExposureTime = expouser_time;
            mGain = gain;
        } else if (mNativeApi != null) {
            // Both values are stored only when the device returns 0.
            ret = mNativeApi.setRgbExplosureTimeAndGain(expouser_time, gain);
            if (ret == 0) {
                mExposureTime = expouser_time;
                mGain = gain;

            }
        }
        return ret;
    }

    public int setRemoveEdgeEnabled(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bDepthRemoveEdgeEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setRemoveEdgeEnabled(enabled);
            bDepthRemoveEdgeEnabled = enabled;
        }
        return ret;
    }

    public int setMapperEnabledDepthToRGB(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bMapDepthToRgbEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setMapperEnabledDepthToRGB(enabled);
            bMapDepthToRgbEnabled = enabled;
        }
        return ret;
    }

    public int setMapperEnabledRGBToDepth(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bMapRgbToDepthEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setMapperEnabledRGBToDepth(enabled);
            bMapRgbToDepthEnabled = enabled;
        }
        return ret;
    }

    public int setMapperEnabledRGBToIR(boolean enabled)
    {
        if(deviceStatus != DEVICE_NORMAL)
        {
            return 0;
        }
        int ret = 0;
        if (!isStartPreview) {
            bMapRgbToIrEnabled = enabled;
        } else if (mNativeApi != null) {
            ret = mNativeApi.setMapperEnabledRGBToIR(enabled);
            bMapRgbToIrEnabled = enabled;
        }
        return ret;
    }


    /**
     * Getters read live values from the device, not the stored fields. They return 0 both during
     * an update and when no camera is open, so 0 does not distinguish those cases from a real
     * value.
     */
    public int getPulseCount()
    {
        int pulsecount = 0;
        if(deviceStatus != DEVICE_NORMAL)
        {
            return pulsecount;
        }
        if(null != mNativeApi)
        {
            pulsecount = mNativeApi.getPulseCount();
        }
        return pulsecount;
    }

    /**
     * Returns the device's live threshold, or 0 when it is busy or absent.
     */
    public int getBGThreshold()
    {
        int bgthread = 0;
        if(deviceStatus != DEVICE_NORMAL)
        {
            return bgthread;
        }
        if(null != mNativeApi)
        {
            bgthread = mNativeApi.getBGThreshold();
        }
        return bgthread;
    }


    public int getGmmGain()
    {
        int gain = 0;
        if(deviceStatus != DEVICE_NORMAL)
        {
            return gain;
        }
        if(null != mNativeApi)
        {
            gain = mNativeApi.getGmmGain();
        }
        return gain;
    }

    /**
     * Returns the device's live range, or 0 when it is busy or absent.
     */
    public int getDepthRange()
    {
        int depthrange = 0;
        if(deviceStatus != DEVICE_NORMAL)
        {
            return depthrange;
        }
        if(null != mNativeApi) {
            depthrange = mNativeApi.getDepthRange();
        }
        return depthrange;
    }

    /**
     * String getters return an empty string during an update or without a camera.
     */
    public String getPCBA()
    {
        String pcba = "";
        if(deviceStatus != DEVICE_NORMAL)
        {
            return pcba;
        }
        if(null != mNativeApi) {
            pcba = mNativeApi.getPCBA();
        }
        return pcba;
    }

    public String getSn()
    {
        String sn = "";
        if(deviceStatus != DEVICE_NORMAL)
        {
            return sn;
        }
        if(null != mNativeApi) {
            sn = mNativeApi.getSn();
        }
        return sn;
    }

    public String getFWVerion()
    {
        String fwver = "";
        if(deviceStatus != DEVICE_NORMAL)
        {
            return fwver;
        }
        if(null != mNativeApi) {
            fwver = mNativeApi.getFWVer();
        }
        return fwver;
    }

    public String getHWVerion()
    {
        String hwver = "";
        if(deviceStatus != DEVICE_NORMAL)
        {
            return hwver;
        }
        if(null != mNativeApi) {
            hwver = mNativeApi.getHWVer();
        }
        return hwver;
    }

    /**
     * The local variable shadows the field. This returns the live value from the device, not the
     * one stored at connect for the update checks.
     */
    public String getFlashType()
    {
        String flashType = "";
        if(deviceStatus != DEVICE_NORMAL)
        {
            return flashType;
        }
        if(null != mNativeApi) {
            flashType = mNativeApi.getFlashType();
        }
        return flashType;
    }


    public String getSDKVerion()
    {
        return sdkVersion;
    }


    /**
     * Returns the USB interface name found in onConnect, not the deviceName field read from the
     * native camera.
     */
    public String getDeviceName()
    {
        return mDeviceName;
    }

    public int restartCamera()
    {
        // Unlike the getters, this returns -1 when the device is busy or no camera is open.
        int ret = -1;
        if(deviceStatus != DEVICE_NORMAL)
        {
            return ret;
        }
        if(null != mNativeApi) {
            ret = mNativeApi.restartCamera();
        }
        return ret;
    }

}
