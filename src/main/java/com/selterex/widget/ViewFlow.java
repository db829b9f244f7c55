/*
 * Horizontal pager that keeps at most three adapter views as children, for positions _current-1 to
 * _current+1 clamped to the adapter range, laid side by side one view width apart. Because _first
 * is the adapter position of child 0, page p sits at scroll x (p - _first) * width; fillChildren,
 * resetScroll, snapTo and onLayout all rely on that. A touch past the slop that is mostly
 * horizontal becomes a drag that scrolls the strip. On release, snapTo picks the next, previous or
 * same page, rebuilds the children and animates there. An optional Handler timer turns one page
 * every _timeSpan ms and restarts after each manual gesture, and the indicator, if set, hears each
 * new position.
 */
package com.selterex.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向轮播控件：由 Adapter 提供页面（通常 count 为 Integer.MAX_VALUE，按取模循环），
 * 只保留当前页及左右各一页作为子 View，手指左右滑动翻页，开启自动播放后每 timeSpan 毫秒翻到下一页。
 * 子 View 未被拖动时照常收到点击。
 */
public class ViewFlow extends ViewGroup {
    /**
     * Snap animation length in milliseconds.
     */
    private static final int SNAP_DURATION = 400;

    private Adapter _adapter;
    /** 当前显示的 adapter 位置 */
    private int _current = 0;
    /** 第 0 个子 View 对应的 adapter 位置 */
    private int _first = 0;
    /** 实际图片张数（指示器圆点数） */
    private int _sideBuffer = 0;
    private CircleFlowIndicator _indicator;
    /**
     * Auto-flow interval in milliseconds.
     */
    private long _timeSpan = 3000;
    /**
     * Remembered so onAttachedToWindow can restart the timer after a detach.
     */
    private boolean _autoFlow = false;

    /**
     * Created on the constructing thread's Looper, so the auto-flow runnable runs on that thread.
     */
    private final Handler _handler = new Handler();
    private Scroller _scroller;
    private VelocityTracker _velocityTracker;
    private int _touchSlop;
    /**
     * Set to four times the system minimum, so only a quick flick turns a page dragged less than
     * half its width.
     */
    private int _minFlingVelocity;
    /**
     * The down point drives the slop and direction test; _lastX is the last x used for the drag
     * delta.
     */
    private float _downX;
    private float _downY;
    private float _lastX;
    /**
     * While true, the timer skips its page turn and onLayout leaves the scroll position alone.
     */
    private boolean _dragging = false;

    private final Runnable _autoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself even when it skips, so the timer keeps running until its
            // callbacks are removed.
            if (!_dragging && getChildCount() > 0) {
                snapTo(_current + 1);
            }
            _handler.postDelayed(this, _timeSpan);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        _touchSlop = configuration.getScaledTouchSlop();
        _minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public Adapter getAdapter() {
        return _adapter;
    }

    public void setAdapter(Adapter adapter) {
        _adapter = adapter;
        _scroller.forceFinished(true);
        // Removes children without requesting layout; fillChildren requests it once the new pages
        // are in place.
        removeAllViewsInLayout();
        if (_adapter != null && _adapter.getCount() > 0) {
            // Clamps the kept position into the new range: _current 5 with 3 items becomes 2.
            _current = Math.min(_current, _adapter.getCount() - 1);
            fillChildren();
        }
        resetScroll();
    }

    /**
     * 设置当前位置；可在 setAdapter 之前调用，届时在 setAdapter 时生效
     */
    public void setSelection(int position) {
        // Negatives become 0; the upper bound is applied only once an adapter exists.
        _current = Math.max(0, position);
        if (_adapter != null && _adapter.getCount() > 0) {
            _scroller.forceFinished(true);
            // All children are dropped, so fillChildren builds every page afresh with no
            // convertView.
            removeAllViewsInLayout();
            _current = Math.min(_current, _adapter.getCount() - 1);
            fillChildren();
        }
        resetScroll();
    }

    public int getSelectedItemPosition() {
        return _current;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        _indicator = indicator;
        // Pushes the current count and position at once; the indicator must be non-null.
        _indicator.setCount(_sideBuffer);
        _indicator.onSwitched(_current);
    }

    /**
     * 实际图片张数，指示器据此画圆点并取模
     */
    public void setmSideBuffer(int sideBuffer) {
        _sideBuffer = sideBuffer;
        if (_indicator != null) {
            _indicator.setCount(sideBuffer);
            _indicator.onSwitched(_current);
        }
    }

    public void setTimeSpan(long timeSpan) {
        _timeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        _autoFlow = true;
        // Removing before posting means repeated calls never queue two runnables.
        _handler.removeCallbacks(_autoFlowRunnable);
        _handler.postDelayed(_autoFlowRunnable, _timeSpan);
    }

    public void stopAutoFlowTimer() {
        _autoFlow = false;
        _handler.removeCallbacks(_autoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_autoFlow) {
            // Detaching removed the callbacks but kept _autoFlow, so the timer resumes here.
            _handler.removeCallbacks(_autoFlowRunnable);
            _handler.postDelayed(_autoFlowRunnable, _timeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops page turns while the view is off the window.
        _handler.removeCallbacks(_autoFlowRunnable);
    }

    /**
     * 让子 View 为 _current-1 .. _current+1（不越界）；仍在范围内的子 View 保留，移出的作为 convertView 复用
     */
    private void fillChildren() {
        int count = _adapter.getCount();
        // With 5 items, _current 0 gives window 0..1 (two children) and _current 3 gives 2..4.
        int first = Math.max(0, _current - 1);
        int last = Math.min(count - 1, _current + 1);
        View[] views = new View[last - first + 1];
        List<View> spare = new ArrayList<View>();
        // Existing children are matched by their adapter position _first + i, which requires
        // _first to still describe the current children.
        for (int i = 0; i < getChildCount(); i++) {
            int p = _first + i;
            if (p >= first && p <= last) {
                views[p - first] = getChildAt(i);
            } else {
                spare.add(getChildAt(i));
            }
        }
        for (View v : spare) {
            // Out-of-window children are removed before new ones are added, so they can be handed
            // to the adapter as convertView.
            removeViewInLayout(v);
        }
        int index = 0;
        // Each new view is inserted at its window slot, keeping child order equal to position
        // order. Moving from 2..4 to 3..5, child 2 is removed, 3 and 4 move to indexes 0 and 1,
        // and position 5 is added at index 2, reusing the old view of 2.
        for (int p = first; p <= last; p++, index++) {
            if (views[p - first] != null) {
                continue;
            }
            View convertView = spare.isEmpty() ? null : spare.remove(0);
            View child = _adapter.getView(p, convertView, this);
            // Adds without requesting layout; children are placed by hand below, and requestLayout
            // follows.
            addViewInLayout(child, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        // Updated only after the children match the new window.
        _first = first;
        // Immediate placement puts the pages at the right x before callers adjust the scroll.
        layoutChildren(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    private void layoutChildren(int width, int height) {
        // Before the first layout the width is 0; onLayout places the children later.
        if (width == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Remeasures only when the child asks for it or its size is wrong.
            if (child.isLayoutRequested() || child.getWidth() != width || child.getHeight() != height) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // Child i covers x from i*width to (i+1)*width.
            child.layout(i * width, 0, (i + 1) * width, height);
        }
    }

    private void resetScroll() {
        // Puts the current page's left edge at the view's left edge.
        scrollTo((_current - _first) * getWidth(), 0);
        if (_indicator != null) {
            _indicator.onSwitched(_current);
        }
    }

    /**
     * 滑到 position（越界则回到当前页）
     */
    private void snapTo(int position) {
        // Does nothing without pages or before the first layout.
        if (_adapter == null || getChildCount() == 0 || getWidth() == 0) {
            return;
        }
        _scroller.forceFinished(true);
        int width = getWidth();
        // An out-of-range target snaps back to the current page.
        if (position < 0 || position >= _adapter.getCount()) {
            position = _current;
        }
        if (position != _current) {
            // From _current 3 with _first 2 to position 4, _first becomes 3 and the scroll x drops
            // by one width.
            int oldFirst = _first;
            _current = position;
            fillChildren();
            // 子 View 整体移动了 (first-oldFirst) 页，滚动位置同步移动，画面不跳
            scrollTo(getScrollX() - (_first - oldFirst) * width, 0);
            if (_indicator != null) {
                _indicator.onSwitched(_current);
            }
        }
        // Remaining distance from wherever the drag left the scroll to the target page.
        int dx = (_current - _first) * width - getScrollX();
        _scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the animated x and asks for another frame until the Scroller
        // finishes.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec size whatever its mode, and each child gets exactly that
        // width. A non-exact height measures the children with the parent's spec and uses the
        // tallest.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = exactHeight ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, exactHeight ? height : resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
        // Realigns the scroll only when nothing is moving, so a layout during a drag or animation
        // does not jump.
        if (_scroller.isFinished() && !_dragging) {
            scrollTo((_current - _first) * width, 0);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (_velocityTracker == null) {
            _velocityTracker = VelocityTracker.obtain();
        }
        // Clearing on down keeps samples from the last gesture out of the velocity.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _velocityTracker.clear();
        }
        _velocityTracker.addMovement(ev);
    }

    private void startDrag() {
        _dragging = true;
        if (getParent() != null) {
            // Stops the parent from taking the horizontal moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (_adapter == null || getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = _lastX = ev.getX();
                _downY = ev.getY();
                _dragging = false;
                // This also intercepts, so the caught page goes straight to onTouchEvent.
                if (!_scroller.isFinished()) {
                    // 动画中按下：接住当前页继续拖动
                    _scroller.forceFinished(true);
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - _downX;
                float dy = ev.getY() - _downY;
                // A drag starts only past the slop and when horizontal motion dominates; otherwise
                // events reach the child and taps stay clicks.
                if (!_dragging && Math.abs(dx) > _touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // Measuring from here instead of from the down point avoids a jump by the slop
                    // distance.
                    _lastX = ev.getX();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _dragging = false;
                break;
        }
        // Returning true moves the rest of the gesture from the children to onTouchEvent.
        return _dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (_adapter == null || getChildCount() == 0) {
            // Without pages, the default View handling applies.
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = _lastX = ev.getX();
                _downY = ev.getY();
                if (!_scroller.isFinished()) {
                    _scroller.forceFinished(true);
                    startDrag();
                }
                // Claiming the down makes later moves arrive here when no child took the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!_dragging) {
                    float dx = ev.getX() - _downX;
                    float dy = ev.getY() - _downY;
                    if (Math.abs(dx) > _touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        _lastX = ev.getX();
                        startDrag();
                    }
                }
                if (_dragging) {
                    // A finger moving left gives a positive delta and scrolls toward the next
                    // page.
                    int delta = (int) (_lastX - ev.getX());
                    _lastX = ev.getX();
                    // Clamped to the child strip: three 400-pixel pages allow x from 0 to 800.
                    int max = (getChildCount() - 1) * getWidth();
                    int x = Math.max(0, Math.min(max, getScrollX() + delta));
                    scrollTo(x, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (_dragging) {
                    _velocityTracker.computeCurrentVelocity(1000);
                    float velocity = _velocityTracker.getXVelocity();
                    int width = getWidth();
                    // Positive means the strip is dragged toward the next page.
                    int offset = getScrollX() - (_current - _first) * width;
                    // Next page when dragged more than half the width, or on a fast leftward fling
                    // with any positive offset. At width 400, an offset of 210 turns; an offset of
                    // 50 turns only with velocity below -_minFlingVelocity.
                    if (offset > width / 2 || (velocity < -_minFlingVelocity && offset > 0)) {
                        snapTo(_current + 1);
                    } else if (offset < -width / 2 || (velocity > _minFlingVelocity && offset < 0)) {
                        snapTo(_current - 1);
                    } else {
                        snapTo(_current);
                    }
                }
                // Runs on every lift, dragged or not.
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (_dragging) {
                    // A cancelled drag returns to the current page.
                    snapTo(_current);
                }
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        _dragging = false;
        if (_velocityTracker != null) {
            _velocityTracker.recycle();
            _velocityTracker = null;
        }
        // A full interval then passes before the next automatic turn.
        if (_autoFlow) {
            // 手动翻页后重新计时
            _handler.removeCallbacks(_autoFlowRunnable);
            _handler.postDelayed(_autoFlowRunnable, _timeSpan);
        }
    }
}
