/*
 * One shared manager opens the camera whose facing matches cameraFacing once the preview
 * TextureView's surface exists, sets the preview size given to startPreview, and passes each
 * preview frame to the stored callback. startPreview opens the camera at once when the surface is
 * already available; otherwise it waits for onSurfaceTextureAvailable. The camera is released by
 * stopPreview or when the surface is destroyed. setCameraFacing takes effect only on the next
 * open.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.IOException;

/**
 * 打开相机，预览显示在 AutoTexturePreviewView 上，每一帧 NV21 数据交给回调
 */
@SuppressWarnings("deprecation")
public class CameraPreviewManager implements TextureView.SurfaceTextureListener {
    private static final CameraPreviewManager INSTANCE = new CameraPreviewManager();
    /**
     * 与 Camera.CameraInfo.facing 相同：0 后置，1 前置
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private CameraDataCallback cameraDataCallback;

    public static CameraPreviewManager getInstance() {
        return INSTANCE;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void startPreview(Context context, AutoTexturePreviewView previewView, int width, int height,
                             CameraDataCallback callback) {
        previewWidth = width;
        previewHeight = height;
        cameraDataCallback = callback;
        TextureView textureView = previewView.textureView;
        textureView.setSurfaceTextureListener(this);
        // When the surface already exists, the available callback will not come again, so the
        // camera is opened here instead.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    private void openCamera(SurfaceTexture surfaceTexture) {
        // Releases any camera already open, so opening again never leaves the earlier camera held.
        stopPreview();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera whose facing matches. If none matches, camera stays null because
        // stopPreview cleared it, and nothing starts.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == cameraFacing) {
                camera = Camera.open(id);
                break;
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The width and height must be a preview size the camera supports, or setParameters
        // throws.
        parameters.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(parameters);
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback((data, cam) -> {
            // The size is read from the camera on each frame, so the callback gets the dimensions
            // of the preview that is actually running.
            Camera.Size size = cam.getParameters().getPreviewSize();
            cameraDataCallback.onGetCameraData(data, cam, size.width, size.height);
        });
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The frame callback is cleared before stopping, so no frame is delivered after
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface CameraDataCallback {
        void onGetCameraData(byte[] data, Camera camera, int width, int height);
    }
}
