package com.selterex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.selterex.adapter.WheelAdapter;
import com.selterex.listener.OnWheelChangedListener;
import com.selterex.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮：绘制 WheelAdapter 各项的文字，上下拖动/甩动切换当前项，可循环。
 * 当前项变化时通知 OnWheelChangedListener，拖动开始/结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
    private WheelAdapter _adapter;
    private int _currentItem = 0;
    private int _visibleItems = 5;
    private boolean _cyclic = false;
    private int _itemHeight;
    /** 内容相对当前项的纵向偏移（像素），正数表示向下拖 */
    private int _offset = 0;
    private boolean _scrolling = false;
    private List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> _scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _linePaint = new Paint();
    private Scroller _scroller;
    private int _lastScrollerY;
    private VelocityTracker _velocityTracker;
    private float _lastY;
    private int _minFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _linePaint.setColor(0xffdddddd);
        _linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        Paint.FontMetricsInt fm = _textPaint.getFontMetricsInt();
        _itemHeight = (fm.descent - fm.ascent) + (int) (16 * getResources().getDisplayMetrics().density);
        _scroller = new Scroller(context);
        _minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public WheelAdapter getAdapter() {
        return _adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        _adapter = adapter;
        _scroller.forceFinished(true);
        _offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        _visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return _visibleItems;
    }

    public boolean isCyclic() {
        return _cyclic;
    }

    public void setCyclic(boolean cyclic) {
        _cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return _currentItem;
    }

    /**
     * 设置当前项；越界时循环模式取模，否则忽略
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!_cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        _scroller.forceFinished(true);
        _offset = 0;
        changeItem(index);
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

    public void removeScrollingListener(OnWheelScrollListener listener) {
        _scrollingListeners.remove(listener);
    }

    private int getItemsCount() {
        return _adapter == null ? 0 : _adapter.getItemsCount();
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String text = _adapter.getItem(i);
            if (text != null) {
                maxWidth = Math.max(maxWidth, _textPaint.measureText(text));
            }
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        int width = resolveSize((int) maxWidth + 2 * padding + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(_itemHeight * _visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int centerTop = (getHeight() - _itemHeight) / 2;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, _linePaint);
        canvas.drawLine(0, centerTop + _itemHeight, getWidth(), centerTop + _itemHeight, _linePaint);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = _textPaint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int half = getHeight() / (2 * _itemHeight) + 1;
        for (int k = -half; k <= half; k++) {
            int index = _currentItem + k;
            if (index < 0 || index >= count) {
                if (!_cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = _adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float centerY = centerTop + k * _itemHeight + _offset + _itemHeight / 2f;
            _textPaint.setColor(k == 0 ? 0xff333333 : 0xff999999);
            canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, _textPaint);
        }
    }

    /**
     * 按像素滚动，满一行就切换当前项
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        _offset += dy;
        int steps = _offset / _itemHeight;
        if (steps != 0) {
            int item = _currentItem - steps;
            _offset -= steps * _itemHeight;
            if (_cyclic) {
                item = ((item % count) + count) % count;
            } else if (item < 0 || item >= count) {
                item = Math.max(0, Math.min(count - 1, item));
                _offset = 0;
            }
            changeItem(item);
        }
        if (!_cyclic && ((_currentItem == 0 && _offset > 0) || (_currentItem == count - 1 && _offset < 0))) {
            _offset = 0;
        }
        invalidate();
    }

    private void startScrolling() {
        if (!_scrolling) {
            _scrolling = true;
            for (OnWheelScrollListener listener : _scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * 停止后对齐到最近的一行，并通知滚动结束
     */
    private void justify() {
        int count = getItemsCount();
        if (count > 0 && Math.abs(_offset) > _itemHeight / 2) {
            int item = _offset > 0 ? _currentItem - 1 : _currentItem + 1;
            if (_cyclic) {
                changeItem(((item % count) + count) % count);
            } else if (item >= 0 && item < count) {
                changeItem(item);
            }
        }
        _offset = 0;
        invalidate();
        if (_scrolling) {
            _scrolling = false;
            for (OnWheelScrollListener listener : _scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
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
                    startScrolling();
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
                    startScrolling();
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
