/*
 * Implements a vertical picker wheel that keeps the current item index plus a pixel offset for the
 * partly dragged content. Each time the offset passes a full row height, the current item moves by
 * that many rows. Finger moves go straight to doScroll. On release, a fast swipe starts a Scroller
 * fling, and computeScroll feeds its per-frame deltas to the same doScroll; a slow release or a
 * cancel goes straight to justify. justify snaps to the nearest row, clears the offset and closes
 * the started/finished hook pair. Subclasses supply the item count, width and row height, draw
 * rows from _currentItem and _offset, and pass changes on through notifyChanged.
 */
package com.selterex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 滚轮的共同部分：当前项、按行高上下拖动/甩动切换当前项（可循环）、停止后对齐、测量高度与中间两条分隔线。
 * 子类提供条目数与条目宽度/行高，绘制条目，并把当前项变化通知给各自的监听器。
 */
public abstract class AbstractWheelView extends View {
    /**
     * Index of the item drawn in the centre row; it changes only through changeItem, so each
     * change reaches notifyChanged.
     */
    protected int _currentItem = 0;
    /**
     * onMeasure multiplies this by _itemHeight to get the content height.
     */
    protected int _visibleItems = 5;
    /**
     * When true, indexes wrap past either end instead of stopping at the first or last item.
     */
    protected boolean _cyclic = false;
    /** 行高（像素），由子类设定 */
    protected int _itemHeight = 0;
    /** 内容相对当前项的纵向偏移（像素），正数表示向下拖 */
    protected int _offset = 0;
    /**
     * True from startScrolling until justify, so the started and finished hooks fire once per
     * gesture.
     */
    private boolean _scrolling = false;

    private final Paint _linePaint = new Paint();
    /**
     * Flings run in y starting from 0; computeScroll turns successive positions into deltas using
     * _lastScrollerY.
     */
    private Scroller _scroller;
    private int _lastScrollerY;
    /**
     * Obtained lazily on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker _velocityTracker;
    /**
     * Advanced only by the whole pixels passed to doScroll, so the fractional remainder carries
     * over to the next move.
     */
    private float _lastY;
    private int _minFlingVelocity;

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _linePaint.setColor(0xffdddddd);
        // The stroke is one pixel at low density and scales with density above that.
        _linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        _scroller = new Scroller(context);
        // Release velocity in pixels per second that must be exceeded to fling instead of
        // snapping.
        _minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    protected abstract int getItemsCount();

    /** 当前项由 oldValue 变成 newValue 时调用，子类通知监听器 */
    protected abstract void notifyChanged(int oldValue, int newValue);

    /** 条目需要的宽度（不含左右 padding）；子类可在此算出 _itemHeight */
    protected abstract int measureItemsWidth();

    /** 拖动或甩动开始时调用 */
    protected void notifyScrollingStarted() {
    }

    /** 滚动停止并对齐后调用 */
    protected void notifyScrollingFinished() {
    }

    /** 换了数据：停下滚动，回到当前项，重新测量并重绘 */
    protected void onAdapterChanged() {
        // Stopping the fling first keeps computeScroll from adding stale deltas to the cleared
        // offset.
        _scroller.forceFinished(true);
        _offset = 0;
        requestLayout();
        invalidate();
    }

    /** 循环模式下把下标折回 [0, count) */
    protected static int wrap(int index, int count) {
        // Java % keeps the dividend's sign, so adding count and taking the modulo again maps
        // negatives into range: wrap(-1, 5) is ((-1 % 5) + 5) % 5 = 4, and wrap(7, 5) is 2. count
        // must be nonzero.
        return ((index % count) + count) % count;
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
     * 设置当前项；越界时循环模式取模，否则忽略。变化时通知监听器
     */
    public void setCurrentItem(int index) {
        // With no items there is nothing to select, and the current index is left as it is.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!_cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        // A jump clears any fling and partial drag, so the new item is drawn exactly centred.
        _scroller.forceFinished(true);
        _offset = 0;
        changeItem(index);
        invalidate();
    }

    private void changeItem(int item) {
        // Reselecting the same index does nothing, so listeners only hear real changes.
        if (item != _currentItem) {
            int old = _currentItem;
            _currentItem = item;
            notifyChanged(old, _currentItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureItemsWidth runs before the height line, so a subclass that sets _itemHeight there
        // has it ready for the height.
        int width = resolveSize(measureItemsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(_itemHeight * _visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 画出当前项上下两条分隔线，centerTop 为当前项的上沿
     */
    protected void drawCenterLines(Canvas canvas, int centerTop) {
        // Both lines span the whole view width, padding included.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, _linePaint);
        canvas.drawLine(0, centerTop + _itemHeight, getWidth(), centerTop + _itemHeight, _linePaint);
    }

    /**
     * 按像素滚动，满一行就切换当前项
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        // Positive dy (finger moving down) raises the offset and moves toward lower indexes.
        if (count == 0 || _itemHeight == 0) {
            return;
        }
        _offset += dy;
        // Integer division truncates toward zero, so the remainder keeps its sign: with 40-pixel
        // rows, an offset of 95 gives steps 2, the item drops by 2 and 15 pixels remain; an offset
        // of -95 gives steps -2 with -15 left.
        int steps = _offset / _itemHeight;
        if (steps != 0) {
            int item = _currentItem - steps;
            _offset -= steps * _itemHeight;
            if (_cyclic) {
                item = wrap(item, count);
            } else if (item < 0 || item >= count) {
                item = Math.max(0, Math.min(count - 1, item));
                _offset = 0;
            }
            changeItem(item);
        }
        // At either end of a non-cyclic list, content cannot be pulled past the end, so that
        // offset is cleared; a drag back toward the inside still works.
        if (!_cyclic && ((_currentItem == 0 && _offset > 0) || (_currentItem == count - 1 && _offset < 0))) {
            _offset = 0;
        }
        invalidate();
    }

    private void startScrolling() {
        if (!_scrolling) {
            _scrolling = true;
            notifyScrollingStarted();
        }
    }

    /**
     * 停止后对齐到最近的一行，并通知滚动结束
     */
    private void justify() {
        int count = getItemsCount();
        // Snaps to the neighbour only when more than half a row is exposed. With 40-pixel rows the
        // limit is 20, so an offset of 21 moves to index-1 and 20 stays. A non-cyclic neighbour
        // beyond the ends is ignored.
        if (count > 0 && _itemHeight != 0 && Math.abs(_offset) > _itemHeight / 2) {
            int item = _offset > 0 ? _currentItem - 1 : _currentItem + 1;
            if (_cyclic) {
                changeItem(wrap(item, count));
            } else if (item >= 0 && item < count) {
                changeItem(item);
            }
        }
        // The offset is cleared in every case, so the wheel rests exactly on a row.
        _offset = 0;
        invalidate();
        if (_scrolling) {
            _scrolling = false;
            notifyScrollingFinished();
        }
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            int y = _scroller.getCurrY();
            // The Scroller reports absolute positions, so the difference from the previous frame
            // is the distance to move.
            doScroll(y - _lastScrollerY);
            _lastScrollerY = y;
            // justify runs on the frame where the fling reports finished; until then each frame
            // requests the next.
            if (_scroller.isFinished()) {
                justify();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel declines the gesture, so the events can go elsewhere.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (_velocityTracker == null) {
            _velocityTracker = VelocityTracker.obtain();
        }
        _velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops a running fling; the current offset is kept, and the drag
                // continues from it.
                _scroller.forceFinished(true);
                _lastY = event.getY();
                if (getParent() != null) {
                    // Keeps the parent from taking over the vertical moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to whole pixels, and _lastY advances by the same amount,
                // so no motion is lost.
                int dy = (int) (event.getY() - _lastY);
                if (dy != 0) {
                    startScrolling();
                    _lastY += dy;
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, the same unit as _minFlingVelocity.
                _velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) _velocityTracker.getYVelocity();
                _velocityTracker.recycle();
                _velocityTracker = null;
                // Only a real lift can fling; a cancel always snaps.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > _minFlingVelocity) {
                    startScrolling();
                    _lastScrollerY = 0;
                    // The fling starts at 0, matching _lastScrollerY, with bounds far enough out
                    // that it is never clamped.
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
