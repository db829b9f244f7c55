/*
 * Dialog offering three travel dates (today, tomorrow and the day after), each shown as yyyy-MM-dd
 * text. onCreateView removes the title and the default background, finds the three labels, fills
 * them from the current time, and then wires up clicks. A click hands the tapped label's text to
 * the EndSelect callback and closes the dialog. The callback has to be set before the view is
 * created, or the labels never get click listeners.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择出行日期（今天、明天、后天）
 */
public class SelectTimeDialog extends DialogFragment implements View.OnClickListener {
    private TextView tv_today;
    private TextView tv_tomorrow;
    private TextView tv_the_day_after_tomorrow;
    /**
     * Null until setEndSelect is called; initListener checks it only once, when the view is built.
     */
    private EndSelect _endSelect=null;

    /**
     * Empty public constructor, which Android needs in order to re-create the fragment after a
     * configuration change or a process restart.
     */
    public SelectTimeDialog() {
    }

    public interface  EndSelect{
        void onSelectAfter(String date);
    }

    public void setEndSelect(EndSelect _endSelect) {
        this._endSelect = _endSelect;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.fragment_select_time,null);
        setDialogStyle();
        initView(_view);
        initData();
        initListener();

        return _view;
    }
    /**
     * 设置活动style
     */
    private void setDialogStyle() {
        //设置dialog无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉默认有的白色背景，显示圆角样式
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView(View _view) {
        tv_today= (TextView) _view.findViewById(R.id.tv_today);
        tv_tomorrow= (TextView) _view.findViewById(R.id.tv_tomorrow);
        tv_the_day_after_tomorrow= (TextView) _view.findViewById(R.id.tv_the_day_after_tomorrow);
    }
    /**
     * All three dates come from one Date read once, so they are consecutive days even if midnight
     * passes while this runs. Formatting uses the device's default time zone and locale.
     */
    private void initData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        String currentTime = sdf.format(nowDate);
        tv_today.setText(currentTime);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // Adding to DAY_OF_YEAR carries over month and year ends: from the last day of a month,
        // tomorrow is the first day of the next month.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        tv_tomorrow.setText(sdf.format(calendar.getTime()));

        // This second add works on the calendar that is already one day ahead, so the result is
        // today plus two.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        tv_the_day_after_tomorrow.setText(sdf.format(calendar.getTime()));
    }

    private void initListener() {
        // Without a callback the labels stay unclickable, because onClick calls _endSelect
        // directly.
        if (_endSelect!=null){
            tv_today.setOnClickListener(this);
            tv_tomorrow.setOnClickListener(this);
            tv_the_day_after_tomorrow.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The value passed on is the label's text, so the callback gets the same yyyy-MM-dd string
        // the user saw.
        switch (v.getId()){
            case R.id.tv_today:
                _endSelect.onSelectAfter(tv_today.getText().toString());
                dismiss();
                break;
            case R.id.tv_tomorrow:
                _endSelect.onSelectAfter(tv_tomorrow.getText().toString());
                dismiss();
                break;
            case R.id.tv_the_day_after_tomorrow:
                _endSelect.onSelectAfter(tv_the_day_after_tomorrow.getText().toString());
                dismiss();
                break;
        }

    }
}
