/*
 * Wheel picker whose rows come from a WheelViewAdapter; AbstractWheelView handles scrolling and
 * the current item, while this class supplies the count, measures the rows and draws them. Rows
 * are not children: adapter views are kept by slot, laid out by hand, and drawn straight onto the
 * canvas at each row's y. Listeners added here hear every current-item change. A data-set observer
 * on the adapter re-measures and redraws when the data changes.
 */
package com.selterex.widget.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selterex.adapter.area.WheelViewAdapter;
import com.selterex.widget.AbstractWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（行由 WheelViewAdapter 提供的 View 绘制），上下拖动/甩动切换当前项。
 * 当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends AbstractWheelView {
    private WheelViewAdapter _adapter;
    /**
     * Called in the order added; the same listener added twice is called twice.
     */
    private List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();
    /** 绘制用的行 View，按槽位复用 */
    private List<View> _rowViews = new ArrayList<View>();

    /**
     * Data changes only trigger re-measure and redraw; the current item is not adjusted.
     */
    private final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (_adapter != null) {
            // Unregistering keeps the old adapter from triggering this wheel.
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = adapter;
        if (_adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }
        // Stops scrolling and clears the offset; the current index is kept.
        onAdapterChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return _adapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        _changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        _changingListeners.remove(listener);
    }

    @Override
    protected int getItemsCount() {
        // A null adapter counts as empty, which makes the base class ignore touches and selection.
        return _adapter == null ? 0 : _adapter.getItemsCount();
    }

    @Override
    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : _changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private View getRowView(int slot, int index) {
        while (_rowViews.size() <= slot) {
            _rowViews.add(null);
        }
        // The slot's previous view is offered back as convertView, and the result is stored in the
        // slot again.
        View convertView = _rowViews.get(slot);
        View view = null;
        if (index >= 0 && index < getItemsCount()) {
            view = _adapter.getItem(index, convertView, null);
        }
        // Indexes outside [0, count), or a null row, fall back to the adapter's empty item.
        if (view == null && _adapter != null) {
            view = _adapter.getEmptyItem(convertView, null);
        }
        if (view != null && view.getLayoutParams() == null) {
            // 行 View 不挂在父布局上，补上 LayoutParams 以便 TextView 更新文字时重新排版
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        _rowViews.set(slot, view);
        return view;
    }

    /**
     * 测量全部行得到最宽和行高（地址数据每级至多几十行）；没有行时行高取 40dp
     */
    @Override
    protected int measureItemsWidth() {
        int maxWidth = 0;
        // Reset so that a smaller data set can reduce the row height.
        _itemHeight = 0;
        if (_adapter != null) {
            int count = getItemsCount();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // All rows share slot 0; with no items the loop runs once on the empty item.
            for (int i = 0; i < Math.max(1, count); i++) {
                View row = getRowView(0, count == 0 ? -1 : i);
                // A null row means the adapter gave no view, so measuring stops.
                if (row == null) {
                    break;
                }
                // UNSPECIFIED gives each row its natural size.
                row.measure(unspecified, unspecified);
                maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
                _itemHeight = Math.max(_itemHeight, row.getMeasuredHeight());
            }
        }
        if (_itemHeight == 0) {
            _itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        return maxWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_adapter == null || _itemHeight == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centre row: a height of 200 with 40-pixel rows gives 80.
        int centerTop = (getHeight() - _itemHeight) / 2;
        // Rows needed on each side, plus one to cover the drag offset: a height of 200 with
        // 40-pixel rows gives 200/80 + 1 = 3, so k runs from -3 to 3 over seven slots.
        int half = getHeight() / (2 * _itemHeight) + 1;
        int slot = 0;
        for (int k = -half; k <= half; k++, slot++) {
            // Indexes past either end get the empty item.
            View row = getRowView(slot, _currentItem + k);
            if (row == null) {
                continue;
            }
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_itemHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, width, _itemHeight);
            canvas.save();
            // Shifts to the left padding and the row's y, moved by the drag offset.
            canvas.translate(getPaddingLeft(), centerTop + k * _itemHeight + _offset);
            // 离中心越远越淡
            row.setAlpha(k == 0 ? 1f : Math.max(0.2f, 1f - Math.abs(k) * 0.25f));
            // With the alpha above, k of ±1 gives 0.75, ±2 gives 0.5, ±3 gives 0.25, and farther
            // rows stay at 0.2.
            row.draw(canvas);
            canvas.restore();
        }
        // The lines are drawn last, over the rows.
        drawCenterLines(canvas, centerTop);
    }
}
