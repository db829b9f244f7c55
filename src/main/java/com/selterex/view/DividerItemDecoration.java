package com.selterex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：HORIZONTAL_LIST(0) 在每项右侧画竖线，VERTICAL_LIST(1) 在每项下方画横线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private int _orientation;
    private int _size;
    private final Paint _paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this._orientation = orientation;
        this._size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        _paint.setColor(0xffdddddd);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (_orientation == HORIZONTAL_LIST) {
            outRect.set(0, 0, _size, 0);
        } else {
            outRect.set(0, 0, 0, _size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (_orientation == HORIZONTAL_LIST) {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + _size, child.getBottom(), _paint);
            } else {
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + _size, _paint);
            }
        }
    }
}
