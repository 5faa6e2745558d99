/*
 * Drives the attendance check screen end to end under Robolectric. Synthetic NV21 frames go in
 * through the shadow camera's preview callback, and clicks are each followed by a main-looper
 * idle. The tests then check views, toasts, the result intent and saved pictures. The static flags
 * of AttendanceFaceSDKManager are shared state: setUp puts them in the unlicensed state, and
 * licensed() must run before open() for the preview to start. Users are written straight into the
 * user database with a feature taken from a frame before the screen opens. tearDown stops the
 * preview on the singleton CameraPreviewManager.
 */
package com.baidu.idl.main.facesdk.attendancelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.main.facesdk.FaceDetect;
import com.baidu.idl.main.facesdk.FaceFeature;
import com.baidu.idl.main.facesdk.attendancelibrary.attendance.FaceRGBAttendanceCheckActivity;
import com.baidu.idl.main.facesdk.attendancelibrary.camera.AutoTexturePreviewView;
import com.baidu.idl.main.facesdk.attendancelibrary.camera.CameraPreviewManager;
import com.baidu.idl.main.facesdk.attendancelibrary.manager.AttendanceFaceSDKManager;
import com.baidu.idl.main.facesdk.attendancelibrary.setting.AttendanceSettingActivity;
import com.baidu.idl.main.facesdk.attendancelibrary.utils.BitmapUtils;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.db.UserDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRGBAttendanceCheckActivityTest {
    /**
     * Every frame is NV21 at this size, W * H * 3 / 2 bytes: 307200 luma bytes followed by 153600
     * chroma bytes, 460800 in all.
     */
    static final int W = 640, H = 480;
    // A face: a bright box with a dark mark where the person's features are; none at -1.
    static final byte[] ALICE = frame(220, 140), BOB = frame(360, 280), NOBODY = frame(360, 140),
            NOT_LIVE = frame(-1, 0), FLAT = new byte[W * H * 3 / 2];

    /**
     * Builds a 640 x 480 frame with a 240 x 240 face box at x 200..439 and y 120..359 and a 60 x
     * 60 mark at (markX, markY). ALICE's mark sits at the box's top left and BOB's at x 360..419,
     * y 280..339, its bottom right. A mark at x -1 lies entirely left of the box and so never
     * shows.
     */
    static byte[] frame(int markX, int markY) {
        byte[] nv21 = new byte[W * H * 3 / 2];
        // The fill leaves the chroma plane at 128, so every decoded pixel is grey; only the luma
        // plane is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < W * H; i++) {
            // The luma plane is row-major, so i = 641 gives x = 1, y = 1.
            int x = i % W, y = i / W;
            boolean face = x >= 200 && x < 440 && y >= 120 && y < 360;
            boolean mark = x >= markX && x < markX + 60 && y >= markY && y < markY + 60;
            // The mark is tested only inside the face test, so it never darkens the background.
            // Luma is 20 outside the box, 200 on the face and 40 on the mark.
            nv21[i] = (byte) (face ? (mark ? 40 : 200) : 20);
        }
        return nv21;
    }

    @Before
    public void setUp() {
        // Both flags are static, so they are reset here to give each test the unlicensed start
        // that licenceRefused... expects, whatever an earlier test set.
        AttendanceFaceSDKManager.initStatus = -1;
        AttendanceFaceSDKManager.initModelSuccess = false;
        // Camera 0 keeps CameraInfo's default facing and camera 1 is front-facing; photo mode is
        // expected to open id 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        // Releases whatever camera the singleton manager still holds, so no test inherits an open
        // camera.
        CameraPreviewManager.getInstance().stopPreview();
    }

    /** Begins behind the licence, as after a licensed start. */
    static void licensed() {
        // With these values open() starts the preview; with setUp's values the camera field stays
        // null.
        AttendanceFaceSDKManager.initStatus = 0;
        AttendanceFaceSDKManager.initModelSuccess = true;
    }

    static void register(String name, byte[] nv21) {
        BDFaceImageInstance image = new BDFaceImageInstance(nv21, H, W);
        ContentValues values = new ContentValues();
        values.put("user_name", name);
        // The feature comes from the first tracked face, so the registered frame must contain one.
        // The user_name stored here is what the result's "id" is compared with later.
        values.put("feature", new FaceFeature().feature(image, new FaceDetect().track(image)[0]));
        new UserDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("user", null, values);
    }

    /** Opens the screen; the display gives the preview its surface. */
    static FaceRGBAttendanceCheckActivity open(boolean takePicture) {
        // The screen shows title and label as given, and isTakePicture chooses photo mode over
        // recognition.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRGBAttendanceCheckActivity.class)
                .putExtra("title", "考勤").putExtra("label", "请看摄像头").putExtra("confirmBtName", "提交")
                .putExtra("isTakePicture", takePicture);
        FaceRGBAttendanceCheckActivity activity = Robolectric.buildActivity(FaceRGBAttendanceCheckActivity.class, intent)
                .setup().get();
        TextureView preview = ((AutoTexturePreviewView) activity.findViewById(R.id.auto_camera_preview_view)).textureView;
        // Giving the TextureView a surface and calling its listener by hand, with the frame size,
        // is what opens the camera here. The null check covers a view that has no listener set.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        if (preview.getSurfaceTextureListener() != null) {
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, W, H);
        }
        return activity;
    }

    static Camera camera() {
        // Reads the manager's private camera field; it is null while no camera is open.
        return ReflectionHelpers.getField(CameraPreviewManager.getInstance(), "camera");
    }

    static void show(byte[] nv21) {
        // Delivers the bytes as one preview frame to the callback the manager registered. The idle
        // then runs main-thread work posted from it, so views are updated before the next
        // assertion.
        shadowOf(camera()).invokePreviewCallback(nv21);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(FaceRGBAttendanceCheckActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int visibility(FaceRGBAttendanceCheckActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void licenceRefusedKeepsThePreviewShutAndTheScreenOpen() {
        FaceRGBAttendanceCheckActivity activity = open(false);
        assertEquals("考勤", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("请看摄像头", ((TextView) activity.findViewById(R.id.tv_system_label)).getText().toString());
        // Unlicensed, the models are not loaded and no camera is opened.
        assertFalse(AttendanceFaceSDKManager.initModelSuccess);
        assertNull(camera());
        // Back is refused with a toast rather than closing the screen.
        click(activity, R.id.btn_back);
        assertEquals("SDK正在加载模型，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Settings does nothing either: the screen stays open and no activity is started.
        click(activity, R.id.btn_setting);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photoModeTakesTheNextFrameAndAnswersItsPath() throws Exception {
        licensed();
        FaceRGBAttendanceCheckActivity activity = open(true);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Without a take-picture request a frame does not produce a result.
        show(ALICE);
        assertEquals(View.GONE, visibility(activity, R.id.ll_result));
        // The click arms capture, and the next frame is shown as the result while the preview is
        // hidden.
        click(activity, R.id.tv_take_picture);
        show(ALICE);
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_result));
        assertEquals(View.GONE, visibility(activity, R.id.auto_camera_preview_view));
        // Cancel restores the preview, and later frames are not captured until the button is
        // pressed again.
        click(activity, R.id.tv_cancel);
        assertEquals(View.VISIBLE, visibility(activity, R.id.auto_camera_preview_view));
        show(ALICE);
        assertEquals(View.GONE, visibility(activity, R.id.ll_result));
        click(activity, R.id.tv_take_picture);
        show(BOB);
        click(activity, R.id.tv_confirm);
        // The photo-mode result holds one key, "path", naming the saved picture.
        JSONObject data = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data"));
        assertEquals(1, data.length());
        Bitmap picture = BitmapUtils.getBitmap(data.getString("path"));
        assertEquals(W, picture.getWidth());
        // the frame's luma: background 20, face 200, Bob's mark 40 at the bottom right
        assertGrey(20, picture.getPixel(100, 100));
        assertGrey(200, picture.getPixel(250, 170));
        assertGrey(40, picture.getPixel(390, 310));
    }

    static void assertGrey(int luma, int pixel) {
        // Each channel must be within 7 of the expected luma; the pixel in hex is the failure
        // message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - luma) < 8
                && Math.abs(Color.green(pixel) - luma) < 8 && Math.abs(Color.blue(pixel) - luma) < 8);
    }

    @Test
    public void recognitionAnswersTheMatchedUser() throws Exception {
        // Users are registered before the screen opens.
        register("alice", ALICE);
        register("bob", BOB);
        licensed();
        FaceRGBAttendanceCheckActivity activity = open(false);
        TextView status = activity.findViewById(R.id.check_status);
        // Frames before the start button is pressed are not recognised, so no status appears.
        show(BOB);
        assertEquals(View.GONE, status.getVisibility());
        click(activity, R.id.tv_start_check);
        assertEquals("开始识别", ShadowToast.getTextOfLatestToast());
        // A face with an unregistered mark gives the failure text and keeps recognising.
        show(NOBODY);
        assertEquals(" 失败，持续识别中......", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        // A face box with no mark inside it hides the status instead of reporting a failure.
        show(NOT_LIVE);
        assertEquals(View.GONE, status.getVisibility());
        show(NOBODY);
        // An all-zero frame after a failed one leaves the status hidden.
        show(FLAT);
        assertEquals(View.GONE, status.getVisibility());
        // The camera is taken before the match, because success releases it.
        Camera camera = camera();
        // A match reports success, releases the camera, finishes the screen and returns the
        // matched user's name with a saved picture.
        show(BOB);
        assertEquals("识别成功", status.getText().toString());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        JSONObject data = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data"));
        assertEquals("bob", data.getString("id"));
        assertNotNull(BitmapUtils.getBitmap(data.getString("path")));
    }

    @Test
    public void backAndSettingsOnceTheModelsAreLoaded() {
        licensed();
        FaceRGBAttendanceCheckActivity activity = open(false);
        // Once the models are loaded, settings finishes this screen and starts the settings
        // activity, which shows the 640 × 480 preview size.
        click(activity, R.id.btn_setting);
        assertTrue(activity.isFinishing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendanceSettingActivity.class.getName(), settings.getComponent().getClassName());
        AttendanceSettingActivity screen = Robolectric.buildActivity(AttendanceSettingActivity.class, settings).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_setting_config)).getText().toString().contains("640 × 480"));
        // The screen is reopened to check back separately.
        activity = open(false);
        Camera camera = camera();
        click(activity, R.id.btn_back);
        assertTrue(activity.isFinishing());
        // The destroy step is run by reflection because finishing alone does not destroy the
        // activity here; only then must the camera be released.
        ReflectionHelpers.callInstanceMethod(activity, "performDestroy");
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void developModeTipsOncePerInstallAndSavingStoresCheckedFrames() {
        licensed();
        FaceRGBAttendanceCheckActivity activity = open(false);
        // The first develop-mode click shows the tips, and after 3 seconds of looper time the
        // circular tip is gone.
        click(activity, R.id.develop_text);
        assertEquals(View.VISIBLE, visibility(activity, R.id.first_text_tips));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, visibility(activity, R.id.first_circular_tips));
        // A second screen in the same app shows no tip, because the tip is shown once per install.
        activity = open(false);
        click(activity, R.id.develop_text);
        assertEquals(View.GONE, visibility(activity, R.id.first_text_tips));

        java.io.File folder = new java.io.File(activity.getFilesDir(), "attendance");
        // Saving needs recognition running. One checked frame stores one file, and after the
        // second click turns saving off a further frame stores none.
        click(activity, R.id.tv_start_check);
        click(activity, R.id.save_camera);
        assertEquals("存图功能已开启再次点击可关闭", ShadowToast.getTextOfLatestToast());
        show(NOBODY);
        assertEquals(1, folder.list().length);
        click(activity, R.id.save_camera);
        show(NOBODY);
        assertEquals(1, folder.list().length);
    }
}
