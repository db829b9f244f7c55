/*
 * Clips the ImageView's normal drawing to the largest circle centred in the view, so the area
 * outside that circle is not drawn.
 */
package com.selterex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按控件内切圆裁剪绘制
 */
public class CircleImageView extends ImageView {
    private final Path _clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is rebuilt on each draw so it follows size changes, reusing one object.
        _clipPath.reset();
        _clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to the image drawing only.
        canvas.save();
        canvas.clipPath(_clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
