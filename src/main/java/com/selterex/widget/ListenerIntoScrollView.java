/*
 * ScrollView that forwards its vertical scroll position to one optional listener after each scroll
 * change.
 */
package com.selterex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ListenerIntoScrollView extends ScrollView {
    /**
     * Holds one listener; setting a new one replaces it, and null stops the callbacks.
     */
    private OnScrollListener _scrollListener;

    public ListenerIntoScrollView(Context context) {
        super(context);
    }

    public ListenerIntoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this._scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_scrollListener != null) {
            // Only the new top position is passed on; the horizontal and old values are dropped.
            _scrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        /**
         * @param scrollY 当前纵向滚动距离
         */
        void onScroll(int scrollY);
    }
}
