/*
 * A FrameLayout that creates one TextureView filling it. CameraPreviewManager shows the camera
 * preview on that TextureView, and face boxes are scaled to this view's size.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * 相机预览的容器，预览显示在其中的 TextureView 上
 */
public class AutoTexturePreviewView extends FrameLayout {
    public final TextureView textureView;

    public AutoTexturePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor so the final field is set before startPreview reads it.
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
