/*
 * Helpers for drawing face boxes over the preview. They build a box from a FaceInfo, scale it from
 * image pixels to the preview view's size, pick colors by whether a user matched, and draw a
 * rounded box with thicker corner strokes. A box starts in image coordinates, so it must be mapped
 * before it lines up with the preview.
 */
package com.baidu.idl.main.facesdk.attendancelibrary.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.idl.main.facesdk.FaceInfo;
import com.baidu.idl.main.facesdk.attendancelibrary.camera.AutoTexturePreviewView;
import com.baidu.idl.main.facesdk.attendancelibrary.model.LivenessModel;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.example.datalibrary.model.User;

/**
 * 人脸框的计算与绘制
 */
public class FaceOnDrawTexturViewUtil {
    /**
     * 由人脸中心与宽高得到人脸框
     */
    public static RectF getFaceRectTwo(FaceInfo faceInfo) {
        // For example, center (320,240) with size 100x120 gives left 270, top 180, right 370 and
        // bottom 300.
        return new RectF(faceInfo.centerX - faceInfo.width / 2, faceInfo.centerY - faceInfo.height / 2,
                faceInfo.centerX + faceInfo.width / 2, faceInfo.centerY + faceInfo.height / 2);
    }

    /**
     * 图片坐标转换为预览控件上的坐标
     */
    public static void mapFromOriginalRect(RectF rectF, AutoTexturePreviewView previewView, BDFaceImageInstance image) {
        // Each axis is scaled separately, and no mirroring or rotation is applied. A 640x480 image
        // on a 1280x720 view scales x by 2 and y by 1.5.
        float scaleX = (float) previewView.getWidth() / image.width;
        float scaleY = (float) previewView.getHeight() / image.height;
        rectF.set(rectF.left * scaleX, rectF.top * scaleY, rectF.right * scaleX, rectF.bottom * scaleY);
    }

    /**
     * 识别成功为蓝色，否则为黄色
     */
    public static void drawFaceColor(User user, Paint paint, Paint paintBg, LivenessModel model) {
        // paintBg gets the same color at alpha 50 of 255, which gives a translucent fill.
        int color = user != null ? Color.parseColor("#00BAF2") : Color.parseColor("#FEC133");
        paint.setColor(color);
        paintBg.setColor(color);
        paintBg.setAlpha(50);
    }

    /**
     * 绘制圆角人脸框，四角加粗
     *
     * @param strokeWidth  线宽
     * @param cornerLength 四角加粗线的长度
     * @param radius       圆角半径
     */
    public static void drawRect(Canvas canvas, RectF rect, Paint paint, float strokeWidth, float cornerLength,
                                float radius) {
        // The outline is drawn at half the stroke width, and the corners are then drawn at the
        // full width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth / 2);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStrokeWidth(strokeWidth);
        for (float x : new float[]{rect.left, rect.right}) {
            for (float y : new float[]{rect.top, rect.bottom}) {
                // The corner lines point inward: from the left edge rightward and from the top
                // edge downward. At the bottom-right corner, dx and dy are both -cornerLength.
                float dx = x == rect.left ? cornerLength : -cornerLength;
                float dy = y == rect.top ? cornerLength : -cornerLength;
                canvas.drawLine(x, y, x + dx, y, paint);
                canvas.drawLine(x, y, x, y + dy, paint);
            }
        }
    }
}
