package com.selterex.widget.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selterex.adapter.area.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（行由 WheelViewAdapter 提供的 View 绘制），上下拖动/甩动切换当前项。
 * 当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {
    private WheelViewAdapter _adapter;
    private int _currentItem = 0;
    private int _visibleItems = 5;
    private int _itemHeight = 0;
    /** 内容相对当前项的纵向偏移（像素），正数表示向下拖 */
    private int _offset = 0;
    private List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();
    /** 绘制用的行 View，按槽位复用 */
    private List<View> _rowViews = new ArrayList<View>();

    private Scroller _scroller;
    private int _lastScrollerY;
    private VelocityTracker _velocityTracker;
    private float _lastY;
    private int _minFlingVelocity;
    private final Paint _linePaint = new Paint();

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
        _scroller = new Scroller(context);
        _minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        _linePaint.setColor(0xffdddddd);
        _linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = adapter;
        if (_adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }
        _scroller.forceFinished(true);
        _offset = 0;
        requestLayout();
        invalidate();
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

    public void setVisibleItems(int count) {
        _visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return _visibleItems;
    }

    public int getCurrentItem() {
        return _currentItem;
    }

    /**
     * 设置当前项；下标越界（如 -1）时不变。变化时通知监听器
     */
    public void setCurrentItem(int index) {
        if (_adapter == null || _adapter.getItemsCount() == 0) {
            return;
        }
        if (index < 0 || index >= _adapter.getItemsCount()) {
            return;
        }
        _scroller.forceFinished(true);
        _offset = 0;
        if (index != _currentItem) {
            int old = _currentItem;
            _currentItem = index;
            for (OnWheelChangedListener listener : _changingListeners) {
                listener.onChanged(this, old, _currentItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return _adapter == null ? 0 : _adapter.getItemsCount();
    }

    private View getRowView(int slot, int index) {
        while (_rowViews.size() <= slot) {
            _rowViews.add(null);
        }
        View convertView = _rowViews.get(slot);
        View view = null;
        if (index >= 0 && index < getItemsCount()) {
            view = _adapter.getItem(index, convertView, null);
        }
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = 0;
        _itemHeight = 0;
        if (_adapter != null) {
            int count = getItemsCount();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // 测量全部行得到最宽和行高（地址数据每级至多几十行）
            for (int i = 0; i < Math.max(1, count); i++) {
                View row = getRowView(0, count == 0 ? -1 : i);
                if (row == null) {
                    break;
                }
                row.measure(unspecified, unspecified);
                maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
                _itemHeight = Math.max(_itemHeight, row.getMeasuredHeight());
            }
        }
        if (_itemHeight == 0) {
            _itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(_itemHeight * _visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_adapter == null || _itemHeight == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerTop = (getHeight() - _itemHeight) / 2;
        int half = getHeight() / (2 * _itemHeight) + 1;
        int slot = 0;
        for (int k = -half; k <= half; k++, slot++) {
            View row = getRowView(slot, _currentItem + k);
            if (row == null) {
                continue;
            }
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_itemHeight, MeasureSpec.EXACTLY));
            row.layout(0, 0, width, _itemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + k * _itemHeight + _offset);
            // 离中心越远越淡
            row.setAlpha(k == 0 ? 1f : Math.max(0.2f, 1f - Math.abs(k) * 0.25f));
            row.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, _linePaint);
        canvas.drawLine(0, centerTop + _itemHeight, getWidth(), centerTop + _itemHeight, _linePaint);
    }

    /**
     * 按像素滚动，满一行就切换当前项
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0 || _itemHeight == 0) {
            return;
        }
        _offset += dy;
        int steps = _offset / _itemHeight;
        if (steps != 0) {
            int item = _currentItem - steps;
            _offset -= steps * _itemHeight;
            if (item < 0 || item >= count) {
                item = Math.max(0, Math.min(count - 1, item));
                _offset = 0;
            }
            changeItem(item);
        }
        if ((_currentItem == 0 && _offset > 0) || (_currentItem == count - 1 && _offset < 0)) {
            _offset = 0;
        }
        invalidate();
    }

    private void changeItem(int item) {
        if (item != _currentItem) {
            int old = _currentItem;
            _currentItem = item;
            for (OnWheelChangedListener listener : _changingListeners) {
                listener.onChanged(this, old, _currentItem);
            }
        }
    }

    /**
     * 停止后对齐到最近的一行
     */
    private void justify() {
        if (_itemHeight != 0 && Math.abs(_offset) > _itemHeight / 2) {
            int item = _offset > 0 ? _currentItem - 1 : _currentItem + 1;
            if (item >= 0 && item < getItemsCount()) {
                changeItem(item);
            }
        }
        _offset = 0;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            int y = _scroller.getCurrY();
            doScroll(y - _lastScrollerY);
            _lastScrollerY = y;
            if (_scroller.isFinished()) {
                justify();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (_velocityTracker == null) {
            _velocityTracker = VelocityTracker.obtain();
        }
        _velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _scroller.forceFinished(true);
                _lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - _lastY);
                if (dy != 0) {
                    _lastY += dy;
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) _velocityTracker.getYVelocity();
                _velocityTracker.recycle();
                _velocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > _minFlingVelocity) {
                    _lastScrollerY = 0;
                    _scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }
}
