/*
 * Shows the adapter's item strings as a vertical wheel by overriding AbstractWheelView's hooks for
 * item count, width, drawing and notification. The current item, scroll offset, item height and
 * cyclic flag are inherited fields, not declared here. The adapter is read at measure and draw
 * time. The two listener lists are walked in the order the listeners were added.
 */
package com.selterex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.selterex.adapter.WheelAdapter;
import com.selterex.listener.OnWheelChangedListener;
import com.selterex.listener.OnWheelScrollListener;
import com.selterex.widget.AbstractWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮：绘制 WheelAdapter 各项的文字，上下拖动/甩动切换当前项，可循环。
 * 当前项变化时通知 OnWheelChangedListener，拖动开始/结束时通知 OnWheelScrollListener。
 */
public class WheelView extends AbstractWheelView {
    private WheelAdapter _adapter;
    private List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> _scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        _textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = _textPaint.getFontMetricsInt();
        // Item height is the text line height plus 16dp, which leaves 8dp above and below each
        // row; descent minus ascent is positive because ascent is negative. A 50px line at density
        // 2 gives 50 + 32 = 82px.
        _itemHeight = (fm.descent - fm.ascent) + (int) (16 * getResources().getDisplayMetrics().density);
    }

    public WheelAdapter getAdapter() {
        return _adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        _adapter = adapter;
        onAdapterChanged();
    }

    public void setCyclic(boolean cyclic) {
        _cyclic = cyclic;
        // The wheel is redrawn right away so wrapped rows appear or vanish.
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        _changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        _changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        _scrollingListeners.add(listener);
    }

    @Override
    protected int getItemsCount() {
        // With no adapter the count is zero, so onDraw stops after the center lines and
        // measureItemsWidth never reads the null adapter.
        return _adapter == null ? 0 : _adapter.getItemsCount();
    }

    @Override
    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : _changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : _scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : _scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * 最长一项文字的宽度，左右各留 16dp
     */
    @Override
    protected int measureItemsWidth() {
        float maxWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String text = _adapter.getItem(i);
            if (text != null) {
                maxWidth = Math.max(maxWidth, _textPaint.measureText(text));
            }
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // For example, a widest text of 120.7px at density 2 gives 120 + 64 = 184.
        return (int) maxWidth + 2 * padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        // This is the top of the current item's slot, centred vertically; a 300px view with 82px
        // rows gives 109.
        int centerTop = (getHeight() - _itemHeight) / 2;
        drawCenterLines(canvas, centerTop);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = _textPaint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Enough rows above and below the centre to fill the view, plus one for the row that
        // slides in while scrolling. 300 / 164 + 1 = 2, so five rows are drawn.
        int half = getHeight() / (2 * _itemHeight) + 1;
        for (int k = -half; k <= half; k++) {
            int index = _currentItem + k;
            if (index < 0 || index >= count) {
                if (!_cyclic) {
                    continue;
                }
                // A plain wheel skips neighbours past either end; a cyclic wheel maps them back
                // through wrap.
                index = wrap(index, count);
            }
            String text = _adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // The scroll offset shifts every row together.
            float centerY = centerTop + k * _itemHeight + _offset + _itemHeight / 2f;
            _textPaint.setColor(k == 0 ? 0xff333333 : 0xff999999);
            // Subtracting half of ascent plus descent centres the glyphs on centerY. With ascent
            // -40 and descent 10, the baseline lands 15px below centerY.
            canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, _textPaint);
        }
    }
}
