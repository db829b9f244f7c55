/*
 * Title bar that inflates its layout into itself and keeps references to the background, left
 * button, title text, right button and divider. Callers set the text and click handlers, or take
 * the views through the getters to restyle them.
 */
package com.selterex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterex.R;

/**
 * 通用标题栏：左侧返回按钮、居中标题、右侧按钮（默认隐藏）和底部分割线，内容来自 layout_custom_title。
 */
public class CustomTitle extends FrameLayout {
    private View _layoutBackGround;//title_common_top
    private ImageView _leftBtn;
    private TextView _title;
    private ImageView _rightBtn;
    private View _divideView;

    public CustomTitle(Context context) {
        this(context, null);
    }

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views become children of this FrameLayout, so the
        // findViewById calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this, true);
        _layoutBackGround = findViewById(R.id.title_common_top);
        _leftBtn = (ImageView) findViewById(R.id.btn_title_left_btn);
        _title = (TextView) findViewById(R.id.tv_title_text);
        _rightBtn = (ImageView) findViewById(R.id.btn_title_right_btn);
        _divideView = findViewById(R.id.tv_title_divide);
    }

    /**
     * 设置标题文字，null 显示为空
     */
    public void setTitleValue(String title) {
        // Null becomes empty text, so the title is never left showing stale text.
        _title.setText(title == null ? "" : title);
    }

    public void showLeftButton() {
        // Only makes the button visible; no method here hides it again.
        _leftBtn.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonClick(View.OnClickListener listener) {
        // The handler goes on the left ImageView, so it receives that view's clicks.
        _leftBtn.setOnClickListener(listener);
    }

    public void setRightButtonClick(View.OnClickListener listener) {
        _rightBtn.setOnClickListener(listener);
    }

    public ImageView getLeftBtn() {
        return _leftBtn;
    }

    public ImageView getRightBtn() {
        return _rightBtn;
    }

    public TextView getTitle() {
        return _title;
    }

    /**
     * 标题栏背景（title_common_top）
     */
    public View getLayoutBackGround() {
        return _layoutBackGround;
    }

    /**
     * 底部分割线（tv_title_divide）
     */
    public View getDivideView() {
        return _divideView;
    }
}
