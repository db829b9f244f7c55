package com.selterex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 进度条（订单详情页的配送进度）
 */
public class CDProgressBar extends ProgressBar {

    public CDProgressBar(Context context) {
        super(context);
    }

    public CDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
