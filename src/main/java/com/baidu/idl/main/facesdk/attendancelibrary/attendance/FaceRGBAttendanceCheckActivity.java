/*
 * Runs a front-camera screen that either captures one photo on request or recognizes a face in the
 * live preview, then returns a JSON string with an id and an image path as the activity result.
 * onCreate sets up the views from intent extras, then starts the preview once the SDK models are
 * ready, loading them first if the SDK status is not zero. Each preview frame goes to takePicture
 * or faceCheck depending on the isTakePicture extra. The flags isStartTakePicture and isStartCheck
 * gate those frames: button clicks set them, and a saved photo or a successful match clears them.
 * Recognition results update a status label, draw a face box on a transparent overlay, and on a
 * match stop the camera, save the face image and finish.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.attendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.attendancelibrary.BaseActivity;
import com.baidu.idl.main.facesdk.attendancelibrary.R;
import com.baidu.idl.main.facesdk.attendancelibrary.callback.FaceDetectCallBack;
import com.baidu.idl.main.facesdk.attendancelibrary.camera.AutoTexturePreviewView;
import com.baidu.idl.main.facesdk.attendancelibrary.camera.CameraPreviewManager;
import com.baidu.idl.main.facesdk.attendancelibrary.listener.SdkInitListener;
import com.baidu.idl.main.facesdk.attendancelibrary.manager.AttendanceFaceSDKManager;
import com.baidu.idl.main.facesdk.attendancelibrary.manager.SaveImageManager;
import com.baidu.idl.main.facesdk.attendancelibrary.model.LivenessModel;
import com.baidu.idl.main.facesdk.attendancelibrary.model.SingleBaseConfig;
import com.baidu.idl.main.facesdk.attendancelibrary.setting.AttendanceSettingActivity;
import com.baidu.idl.main.facesdk.attendancelibrary.utils.BitmapUtils;
import com.baidu.idl.main.facesdk.attendancelibrary.utils.FaceOnDrawTexturViewUtil;
import com.baidu.idl.main.facesdk.attendancelibrary.utils.ToastUtils;
import com.example.datalibrary.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view by comparing its id, so each new button needs its own
 * branch there.
 */
public class FaceRGBAttendanceCheckActivity extends BaseActivity implements View.OnClickListener {
    private AutoTexturePreviewView mAutoCameraPreviewView;
    private TextureView mDrawDetectFaceView;
    private TextView tvTitle;
    private TextView tvSystemLabel;
    private TextView tvStartCheck;
    private TextView tvTakePicture;
    private TextView checkResultStatus;
    private Context mContext;
    private Paint paint;
    private Paint paintBg;
    private boolean isCheck = false;
    private boolean isCompareCheck = false;
    /**
     * When toggled on by the save button, every detection callback also saves the model's image,
     * matched or not.
     */
    private boolean isSaveImage;
    /**
     * Holds the last recognized user, or null when the latest result had no match; showFrame
     * passes it on to pick the face-box colors.
     */
    private User mUser;

    /**
     * Reused for every frame instead of allocating a new rect; it is only written inside
     * showFrame's UI-thread runnable.
     */
    private RectF rectF;
    private float mRgbLiveScore;
    private int mLiveType;

    /**
     * The requested preview size is read once from the shared config when the class loads, so
     * later config changes do not affect it until the process restarts.
     */
    private static final int PREFER_WIDTH =
            SingleBaseConfig.getBaseConfig().getRgbAndNirWidth();
    private static final int PERFER_HEIGH =
            SingleBaseConfig.getBaseConfig().getRgbAndNirHeight();

    //是否需要手动点击生成图片
    boolean isTakePicture = true;

    /**
     * Set by the take-picture button and cleared on a successful save or on cancel; while it is
     * false, takePicture drops frames.
     */
    boolean isStartTakePicture = false;

    /**
     * Path of the last saved photo, returned by the confirm button; it stays null until a save
     * succeeds and is not cleared on cancel.
     */
    String takePicturePath = null;
    private LinearLayout llResult;
    private ImageView ivResultImage;
    private TextView tvCancel;
    private TextView tvConfirm;
    private boolean countTimeStart;
    private boolean startCheck;
    /**
     * 是否开始识别
     */
    private boolean isStartCheck;

    /**
     * initView must run before initListener, because starting the preview needs the preview view
     * and the isTakePicture mode read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_face_rgb_attendancelibrary_check);
        initView();
        initListener();
        AttendanceFaceSDKManager.getInstance().initDataBases(this);

    }

    /**
     * A non-zero initStatus means the SDK is not ready, so the preview only starts after
     * initModelSuccess; if model loading fails, the camera never opens on this screen.
     * initModelSuccess also unlocks the back and settings buttons in onClick.
     */
    private void initListener() {
        if (AttendanceFaceSDKManager.initStatus != 0) {
            AttendanceFaceSDKManager.getInstance().initModel(this, new SdkInitListener() {
                @Override
                public void initStart() {

                }

                @Override
                public void initLicenseSuccess() {

                }

                @Override
                public void initLicenseFail(int errorCode, String msg) {
                    System.out.println(msg);
                }

                @Override
                public void initModelSuccess() {
                    AttendanceFaceSDKManager.initModelSuccess = true;
                    startTestOpenDebugRegisterFunction();
                }

                @Override
                public void initModelFail(int errorCode, String msg) {
                    AttendanceFaceSDKManager.initModelSuccess = false;
                    // Error code -12 is excluded from the failure toast; every other code shows
                    // it.
                    if (errorCode != -12) {
                        ToastUtils.toast(FaceRGBAttendanceCheckActivity.this, "模型加载失败，请尝试重启应用");
                    }
                }
            });
        } else {
            startTestOpenDebugRegisterFunction();
        }
    }


    /**
     * Fills the title, label and confirm text from intent extras and picks the mode; a missing
     * isTakePicture extra defaults to false, which means recognition mode.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        tvTitle.setText(title);

        tvSystemLabel = findViewById(R.id.tv_system_label);
        String label = intent.getStringExtra("label");
        tvSystemLabel.setText(label);

        isTakePicture = intent.getBooleanExtra("isTakePicture", false);

        rectF = new RectF();
        paint = new Paint();
        paintBg = new Paint();
        mDrawDetectFaceView = findViewById(R.id.draw_detect_face_view);
        mDrawDetectFaceView.setOpaque(false);
        mDrawDetectFaceView.setKeepScreenOn(true);
        // 镜像显示
        mDrawDetectFaceView.setRotationY(180);
        mAutoCameraPreviewView = findViewById(R.id.auto_camera_preview_view);
        checkResultStatus = findViewById(R.id.check_status);


        tvStartCheck = findViewById(R.id.tv_start_check);
        tvStartCheck.setOnClickListener(this);


        tvTakePicture = findViewById(R.id.tv_take_picture);
        tvTakePicture.setOnClickListener(this);

        // Only one action button is shown: take-picture in photo mode, start-check in recognition
        // mode.
        if (isTakePicture) {
            tvTakePicture.setVisibility(View.VISIBLE);
        } else {
            tvStartCheck.setVisibility(View.VISIBLE);
        }


        llResult = findViewById(R.id.ll_result);
        ivResultImage = findViewById(R.id.iv_result_image);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        String confirmBtName = intent.getStringExtra("confirmBtName");
        tvConfirm.setText(confirmBtName);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // mLiveType is passed unchanged to onDetectCheck for every frame.
        mLiveType = SingleBaseConfig.getBaseConfig().getType();
        mRgbLiveScore = SingleBaseConfig.getBaseConfig().getRgbLiveScore();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 这一段代码提供了如何使用即时采集图片接口的demo，可以参考相关思路进行使用
     */
    private void startTestOpenDebugRegisterFunction() {
        // Also called again when saving a matched face fails, which restarts the preview with the
        // same per-frame callback.
        startCheck = false;
        countTimeStart = false;
        CameraPreviewManager.getInstance().setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraPreviewManager.getInstance().startPreview(mContext, mAutoCameraPreviewView,
                PREFER_WIDTH, PERFER_HEIGH, (data, camera, width, height) -> {
                    if (isTakePicture) {
                        takePicture(data, width, height);
                    } else {
                        if (!isStartCheck) {
                            return;
                        }
                        faceCheck(data, width, height);
                    }
                });
    }

    /**
     * When the save succeeds, the flag is cleared so later frames are ignored until the next tap.
     * When it fails, nothing changes and the flag stays true, so the next frame tries again.
     */
    private void takePicture(byte[] data, int width, int height) {
        if (!isStartTakePicture) {
            return;
        }
        SaveImageManager.getInstance().saveImageIo(data, width, height, new SaveImageManager.SaveImageListener() {
            @Override
            public void onSuccess(String path) {
                isStartTakePicture = false;
                takePicturePath = path;
                // The listener may not run on the UI thread, so the view swap goes through
                // runOnUiThread: preview and button hidden, result panel shown with the saved file
                // decoded into a bitmap.
                runOnUiThread(() -> {
                    tvTakePicture.setVisibility(View.GONE);
                    mAutoCameraPreviewView.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BitmapUtils.getBitmap(path);
                    ivResultImage.setImageBitmap(bitmap);
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Sends only this frame, with null for the other two data arguments and the height given
     * before the width. The result callback updates the status and can save an image; the draw
     * callback redraws the overlay.
     */
    private void faceCheck(byte[] data, int width, int height) {
        AttendanceFaceSDKManager.getInstance()
                .onDetectCheck(data, null, null, height, width, mLiveType, new
                        FaceDetectCallBack() {
                            @Override
                            public void onFaceDetectCallback(LivenessModel livenessModel) {
                                checkCloseDebugResult(livenessModel);
                                if (isSaveImage) {
                                    SaveImageManager.getInstance().saveImage(livenessModel);
                                }
                            }

                            @Override
                            public void onTip(int code, String msg) {

                            }

                            @Override
                            public void onFaceDetectDarwCallback(LivenessModel livenessModel) {
                                showFrame(livenessModel);
                            }
                        });


    }

    /**
     * A null model hides the status. With no user matched, a yellow retry message shows only for
     * multi-frame results. A match stops the preview and clears isStartCheck before saving, so no
     * further frames are processed while the image is written.
     */
    private void checkCloseDebugResult(LivenessModel livenessModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (livenessModel == null) {
                    checkResultStatus.setVisibility(View.GONE);
                    return;
                }
                User user = livenessModel.getUser();
                if (user == null) {
                    mUser = null;
                    if (livenessModel.isMultiFrame()) {
                        checkResultStatus.setVisibility(View.VISIBLE);
                        checkResultStatus.setTextColor(Color.parseColor("#fec133"));
                        checkResultStatus.setText(" 失败，持续识别中......");
                    } else {
                        checkResultStatus.setVisibility(View.GONE);
                    }
                } else {
                    //识别成功直接关闭摄像头。
                    CameraPreviewManager.getInstance().stopPreview();
                    isStartCheck = false;

                    mUser = user;
                    checkResultStatus.setVisibility(View.VISIBLE);
                    checkResultStatus.setTextColor(Color.parseColor("#00BAF2"));
                    checkResultStatus.setText("识别成功");
                    // The current epoch milliseconds as a decimal string give the saved image a
                    // distinct name for each match.
                    String currentTime = System.currentTimeMillis() + "";
                    SaveImageManager.getInstance().saveImage(livenessModel,
                            currentTime,
                            new SaveImageManager.SaveImageListener() {
                                @Override
                                public void onSuccess(String path) {
                                    finishAndTakeValue(user.getUserName(), path);
                                }

                                @Override
                                public void onFail() {
                                    // The save failed: open the camera again and keep recognizing.
                                    startTestOpenDebugRegisterFunction();
                                    // This is set after the preview restarts, so frames that
                                    // arrive before it are still dropped by the frame callback.
                                    isStartCheck = true;
                                }
                            });
                }

            }
        });
    }

    /**
     * Builds {"id":uuid,"path":path} under the "data" extra. With Android's JSONObject, putting a
     * null value removes the key, so the confirm button, which passes a null id, returns only the
     * path. A JSONException is rethrown unchecked.
     */
    private void finishAndTakeValue(String uuid, String path) {
        Intent intent = new Intent();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", uuid);
            jsonObject.put("path", path);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        intent.putExtra("data", jsonObject.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The first four checks are independent ifs; the rest form a single else-if chain on the same
     * id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Returns from the photo result panel to the live preview so the user can take the
            // picture again.
            isStartTakePicture = false;
            tvTakePicture.setVisibility(View.VISIBLE);
            mAutoCameraPreviewView.setVisibility(View.VISIBLE);
            llResult.setVisibility(View.GONE);
        }
        if (id == R.id.tv_confirm) {
            // Photo mode has no recognized user, so only the captured path goes back to the
            // caller.
            finishAndTakeValue(null, takePicturePath);
        }
        if (id == R.id.tv_take_picture) {
            isStartTakePicture = true;
        }
        if (id == R.id.tv_start_check) {
            isStartCheck = true;
            Toast.makeText(mContext, "开始识别", Toast.LENGTH_LONG).show();
        }
        if (id == R.id.btn_back) {
            if (!AttendanceFaceSDKManager.initModelSuccess) {
                Toast.makeText(mContext, "SDK正在加载模型，请稍后再试", Toast.LENGTH_LONG).show();
                return;
            }
            finish();
        } else if (id == R.id.btn_setting) {
            if (!AttendanceFaceSDKManager.initModelSuccess) {
                Toast.makeText(mContext, "SDK正在加载模型，请稍后再试", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(mContext, AttendanceSettingActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.preview_text) {
            isCheck = false;
            isCompareCheck = false;
            isSaveImage = false;
        } else if (id == R.id.develop_text) {
            isCheck = true;
            isCompareCheck = true;
            judgeFirst();
        } else if (id == R.id.save_camera) {
            // Each tap flips the saving mode; a toast appears only when it turns on.
            isSaveImage = !isSaveImage;
            if (isSaveImage) {
                ToastUtils.toast(this, "存图功能已开启再次点击可关闭");
            }
        }
    }

    /**
     * Shows the first-use tips for 3000 ms only while the "isAttendanceFirstSave" preference is
     * still true (its default), then writes false with a synchronous commit so the tips never show
     * again.
     */
    private void judgeFirst() {
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isAttendanceFirstSave", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirst) {
            setFirstView(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFirstView(View.GONE);
                }
            }, 3000);
            editor.putBoolean("isAttendanceFirstSave", false);
            editor.commit();
        }
    }

    private void setFirstView(int visibility) {
        findViewById(R.id.first_text_tips).setVisibility(visibility);
        findViewById(R.id.first_circular_tips).setVisibility(visibility);
    }

    /**
     * 绘制人脸框。
     *
     * @param model 追踪到的人脸
     */
    private void showFrame(LivenessModel model) {
        // Runs on the UI thread because it locks and posts the overlay's canvas; every return path
        // after a lock calls unlockCanvasAndPost.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Canvas canvas = mDrawDetectFaceView.lockCanvas();
                if (canvas == null) {
                    // 如果canvas被占用，则暂时不绘制了
                    mDrawDetectFaceView.unlockCanvasAndPost(canvas);
                    return;
                }

                // Clearing the overlay when there is no model or no tracked face removes the box
                // left from the previous frame.
                if (model == null) {
                    // 清空canvas
                    canvas.drawColor(Color.TRANSPARENT,
                            PorterDuff.Mode.CLEAR);
                    mDrawDetectFaceView.unlockCanvasAndPost(canvas);
                    return;
                }

                FaceInfo[] faceInfos = model.getTrackFaceInfo();
                // 清空canvas
                if (faceInfos == null || faceInfos.length == 0) {
                    canvas.drawColor(Color.TRANSPARENT,
                            PorterDuff.Mode.CLEAR);
                    mDrawDetectFaceView.unlockCanvasAndPost(canvas);
                    return;
                }
                // 清空canvas
                canvas.drawColor(Color.TRANSPARENT,
                        PorterDuff.Mode.CLEAR);

                // Only the first tracked face gets a box, even when several are detected.
                FaceInfo faceInfo = faceInfos[0];
                // The box starts in the detection image's coordinates and is then mapped onto the
                // preview view's size and position.
                rectF.set(FaceOnDrawTexturViewUtil.getFaceRectTwo(faceInfo));
                // 检测图片的坐标和显示的坐标不一样，需要转换。
                FaceOnDrawTexturViewUtil.mapFromOriginalRect(rectF,
                        mAutoCameraPreviewView, model.getBdFaceImageInstance());
                //绘制
                FaceOnDrawTexturViewUtil.drawFaceColor(mUser, paint, paintBg, model);
                FaceOnDrawTexturViewUtil.drawRect(canvas, rectF, paint, 5,
                        50, 25);

                mDrawDetectFaceView.unlockCanvasAndPost(canvas);
            }
        });

    }

    /**
     * Stops the camera on exit too, since only a successful match stops it otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraPreviewManager.getInstance().stopPreview();
    }
}
