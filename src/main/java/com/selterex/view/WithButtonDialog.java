/*
 * Confirm/cancel dialog whose message and two button labels come from setters. The setters must
 * run before the view is created, because initData copies the values into the views only once. The
 * defaults are an empty message and the labels 取消 and 确定. Confirm calls OnConfirmClickListener and
 * then closes; cancel calls OnCancelClickListener if one is set and closes either way.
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
import android.widget.Button;
import android.widget.TextView;

import com.selterex.R;

/**
 * 带确定、取消按钮的提示对话框
 */
public class WithButtonDialog extends DialogFragment implements View.OnClickListener {
    private TextView tv_content;
    private Button btn_cancel;
    private Button btn_comfirm;
    /**
     * Empty by default, so without a setContentText call the message view shows nothing.
     */
    private String _contentText = "";
    private String _cancelText = "取消";
    private String _comfirmText = "确定";

    /**
     * Public fields, so callers may assign them directly as well as through the setters; both are
     * read only when a button is clicked.
     */
    public OnConfirmClickListener onConfirmClickListener=null;
    public OnCancelClickListener onCancelClickListener=null;
    public void setContentText(String _contentText) {
        this._contentText = _contentText;
    }

    public void setCancelText(String _cancelText) {
        this._cancelText = _cancelText;
    }

    public void setComfirmText(String _comfirmText) {
        this._comfirmText = _comfirmText;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.dialog_with_button, null);
        initView(_view);
        initData();
        initListener();
        return _view;
    }

    private void initView(View view) {
        // Window styling happens here, inside onCreateView, so the no-title request comes before
        // the dialog receives this view as its content; the transparent background lets the
        // layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        tv_content = (TextView) view.findViewById(R.id.tv_content);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_comfirm = (Button) view.findViewById(R.id.btn_confirm);
    }

    private void initData() {
        tv_content.setText(_contentText);
        btn_cancel.setText(_cancelText);
        btn_comfirm.setText(_comfirmText);
    }

    private void initListener() {
        btn_cancel.setOnClickListener(this);
        btn_comfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                // With no confirm listener set, the tap does nothing and the dialog stays open;
                // cancel, by contrast, closes the dialog in every case.
                if (onConfirmClickListener!=null) {
                    onConfirmClickListener.onComfirmClicked();
                    dismiss();
                }
                break;
            case R.id.btn_cancel:

                // The cancel listener is optional; dismiss runs whether or not one is set.
                if(onCancelClickListener!=null)
                    onCancelClickListener.onCancelClicked();
                dismiss();
                break;
        }
    }

    public interface OnConfirmClickListener{
        void onComfirmClicked();
    }
    public interface OnCancelClickListener{
        void onCancelClicked();
    }
}
