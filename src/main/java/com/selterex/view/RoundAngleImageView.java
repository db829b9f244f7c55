/*
 * Draws the image clipped to a rounded rectangle that covers the whole view. The clip path is
 * rebuilt from the current width and height on every draw, so size changes need no extra handling.
 */
package com.selterex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角矩形裁剪绘制
 */
public class RoundAngleImageView extends ImageView {
    private final Path _clipPath = new Path();
    private final RectF _rect = new RectF();
    private float _radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 5dp corner radius is scaled to pixels once, here; at density 2 it becomes 10px.
        _radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        _rect.set(0, 0, getWidth(), getHeight());
        _clipPath.reset();
        _clipPath.addRoundRect(_rect, _radius, _radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(_clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
