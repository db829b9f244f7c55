/*
 * Draws a centred horizontal row of _count equal dots and paints the one at _position modulo
 * _count with the active paint. setCount changes the size and requests a new layout; onSwitched
 * only redraws.
 */
package com.selterex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：画 sideBuffer 个圆点，当前圆点为 position % sideBuffer。
 */
public class CircleFlowIndicator extends View {
    /**
     * A count of 0 or less draws nothing.
     */
    private int _count = 0;
    /**
     * Raw position, which may exceed _count; it is reduced modulo _count when drawing.
     */
    private int _position = 0;
    private final Paint _activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float _radius;
    private float _spacing;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius and gap are given in dp and scaled to pixels.
        _radius = 3 * density;
        _spacing = 8 * density;
        _activePaint.setColor(0xffffffff);
        _inactivePaint.setColor(0x80ffffff);
    }

    /**
     * 圆点个数（实际图片张数）
     */
    public void setCount(int count) {
        _count = count;
        requestLayout();
        invalidate();
    }

    /**
     * ViewFlow 切换到 position 时调用
     */
    public void onSwitched(int position) {
        _position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Diameters plus the gaps between dots, plus one pixel: at density 2 with 3 dots, radius 6
        // and spacing 16 give 3*12 + 2*16 + 1 = 69 plus padding.
        int w = (int) (getPaddingLeft() + getPaddingRight() + _count * 2 * _radius + Math.max(0, _count - 1) * _spacing + 1);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * _radius + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_count <= 0) {
            return;
        }
        // For example, position 7 with 3 dots lights dot 1.
        int active = _position % _count;
        float total = _count * 2 * _radius + (_count - 1) * _spacing;
        // The row is centred in the full width, ignoring padding; left is the first dot's centre.
        float left = (getWidth() - total) / 2 + _radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < _count; i++) {
            canvas.drawCircle(left + i * (2 * _radius + _spacing), cy, _radius, i == active ? _activePaint : _inactivePaint);
        }
    }
}
