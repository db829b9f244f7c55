/*
 * Shows a text message in a dialog fragment that has no title, no buttons and a transparent
 * background. Tapping anywhere on its content calls the registered listener and closes the dialog.
 * Set the text before the view is created, because initData copies it into the TextView only once.
 */
package com.selterex.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selterex.R;

public class NoButtonDialog extends DialogFragment {
    private String _contentText;
    public void setContentText(String _contentText){
        this._contentText=_contentText;
    }

    private TextView tv_content;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters from the XML are not applied.
        View _view=inflater.inflate(R.layout.dialog_no_button,null);
        initView(_view);
        // initView must run first, because it looks up the tv_content field that initData writes
        // to.
        initData();
        initListener(_view);
        return _view;
    }

    private void initView(View view) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
    }

    private void initData() {
        tv_content.setText(_contentText);
    }

    private void initListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing and the dialog stays open.
                if(onViewClickListener!=null){
                    onViewClickListener.onViewClicked();
                    dismiss();
                }

            }
        });
    }

    public interface OnViewClickListener {
        void onViewClicked();
    }

    /**
     * Public, so it can be assigned directly or through setOnViewClickListener.
     */
    public OnViewClickListener onViewClickListener;

    public void setOnViewClickListener(OnViewClickListener itemOnClickListener) {
        this.onViewClickListener = itemOnClickListener;
    }
}
