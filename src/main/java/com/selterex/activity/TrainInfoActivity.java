/*
 * Lets the user pick a train type (G or D), enter or scan a train number and choose a departure
 * date, then submits the choice. Typing is routed through a TextWatcher that adds the type letter,
 * suggests numbers from the local train table and enables or disables the confirm button.
 * Submitting asks TrainInfoPresenter whether the train uses A/B carriages; MyHandler receives that
 * reply, saves the number (with an A or B suffix when needed) and date to preferences, and then
 * either starts the IM login or finishes. On creation, when no saved date exists or it is in the
 * past, the local train-number table is refreshed from the server by version.
 */
package com.selterex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selterex.R;
import com.selterex.bean.TicketInfo;
import com.selterex.bean.TrainInfoBean;
import com.selterex.constant.Config;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.presenter.IMLoginPresenter;
import com.selterex.presenter.TrainInfoPresenter;
import com.selterex.utils.DateUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.TicketUtil;
import com.selterex.view.CarriageDialog;
import com.selterex.view.SelectTimeDialog;
import com.selterex.view.WithButtonDialog;
import com.selterex.widget.CustomTitle;
import com.ui.card.TRCardScan;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 确认车次信息页面
 */
public class TrainInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity; it holds the launch mode from
     * the "enterType" extra, and the value 5 makes a confirmed train start the IM login instead of
     * just closing.
     */
    private static int enterType;
    private RadioButton cb_train_info_g;
    private RadioButton cb_train_info_d;
    private AutoCompleteTextView et_train_info_train_num;
    private ImageView iv_sweep_ticket;
    private TextView tv_train_info_train_time;
    private Button btn_train_info_confirm;
    private TextWatcher _textWatcher;
    private TrainInfoPresenter _trainInfoPresenter;
    private CustomTitle ct_train_info_title;
    private FragmentManager _fragmentManager;
    private IMLoginPresenter _imLoginPresenter;
    private SimpleDateFormat _simpleDateFormaat;
    /**
     * Both presenters post their replies to this one handler, and it also holds the number and
     * time submitted, for use when the reply arrives.
     */
    private final MyHandler _handler = new MyHandler(this);
    /**
     * Used as the request code for the ticket-scan activity and checked again in onActivityResult.
     */
    public static int RESULT_GET_OK = 1;
    private String mTrainNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_info);

        // initData and initListener read the widget fields, so initView must run first.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ct_train_info_title = (CustomTitle) findViewById(R.id.ct_train_info_title);
        ct_train_info_title.showLeftButton();

        cb_train_info_g = (RadioButton) findViewById(R.id.cb_train_info_g);
        cb_train_info_d = (RadioButton) findViewById(R.id.cb_train_info_d);

        et_train_info_train_num = (AutoCompleteTextView) findViewById(R.id.et_train_info_train_num);
        iv_sweep_ticket = (ImageView) findViewById(R.id.iv_sweep_ticket);
        tv_train_info_train_time = (TextView) findViewById(R.id.tv_train_info_train_time);
        btn_train_info_confirm = (Button) findViewById(R.id.btn_train_info_confirm);
    }

    /**
     * 初始化全局变量
     */
    private void initData() {
        // Defaults to 0 when the extra is absent, which takes the plain finish path after
        // confirmation.
        enterType = getIntent().getIntExtra("enterType", 0);


        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");

        _fragmentManager = getSupportFragmentManager();

        _trainInfoPresenter = new TrainInfoPresenter(this, _fragmentManager, _progressDialog);
        // The handler must be set before any presenter call, because replies such as
        // FLAG_TRAIN_INFO and FLAG_WHETHER_AB arrive through it.
        _trainInfoPresenter.set_handler(_handler);

        _imLoginPresenter = new IMLoginPresenter(this, _fragmentManager, _progressDialog);
        _imLoginPresenter.setHandler(_handler);

        _simpleDateFormaat = new SimpleDateFormat("yyyy-MM-dd");
        ct_train_info_title.setTitleValue("确认车次");

        // G is the default type; onResume may switch to D if the saved number starts with D.
        cb_train_info_g.setChecked(true);

        // The table is refreshed only when the saved date is missing or already past, so a user
        // with a current trip skips the download.
        if (isLoadAllTrainNumber()) {
            updateTrainInfo();
        }
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        ct_train_info_title.setLeftButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // These two listeners keep at most one of the G and D buttons checked, since checking one
        // unchecks the other.
        cb_train_info_g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_train_info_d.setChecked(false);
                }
            }
        });


        cb_train_info_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_train_info_g.setChecked(false);
                }
            }
        });


        // Choosing a suggestion from the drop-down hides the keyboard.
        et_train_info_train_num.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        /**
         * 输入法点击前往时隐藏键盘
         */
        et_train_info_train_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is consumed (returns true); other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        cb_train_info_g.setOnClickListener(this);
        cb_train_info_d.setOnClickListener(this);
        iv_sweep_ticket.setOnClickListener(this);
        tv_train_info_train_time.setOnClickListener(this);
        btn_train_info_confirm.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the last confirmed train number, which also selects the matching G or D button.
        setTrainInfo(SharedPHelper.getValue(TrainInfoActivity.this, "userinfo_cxcc"));

        String trainTime = SharedPHelper.getValue(TrainInfoActivity.this, "userinfo_cxfcsj");
        // A saved date of today or later is kept; a past or missing one is replaced by today in
        // yyyy-MM-dd, e.g. a stored date of yesterday shows today's date instead.
        if (DateUtil.isEqualOrAfterToday(trainTime, "-")) {
            tv_train_info_train_time.setText(trainTime);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            String currentTime = format.format(new Date());

            tv_train_info_train_time.setText(currentTime);
        }

        // Sets the button style from the restored text, because setSubmitStyle otherwise runs only
        // on edits.
        setSubmitStyle(et_train_info_train_num.getText().toString().trim().length());
    }

    /**
     * 判断是否加载所有车次
     */
    private boolean isLoadAllTrainNumber() {
        String _time = SharedPHelper.getValue(this, "userinfo_cxfcsj");

        // An empty stored date gives true; otherwise true only when that date is before today.
        return ("".equals(_time) ? true : !DateUtil.isEqualOrAfterToday(_time, "-"));
    }

    /**
     * 更新车次信息
     */
    private void updateTrainInfo() {
        String trainInfoVersion = SharedPHelper.getValue(this, "traininfo_version");
        // With no saved version, "0" is sent, which asks for the train list from the start; the
        // reply is stored in FLAG_TRAIN_INFO together with the new version.
        if (trainInfoVersion == null || "".equals(trainInfoVersion)) {
            trainInfoVersion = "0";
        }

        _trainInfoPresenter.getTrainNo("version", trainInfoVersion);
    }


    /**
     * 设置车次信息
     */
    private void setTrainInfo(String trainNumber) {
        String prefix;
        if (!"".equals(trainNumber) && trainNumber != null) {
            // Only the first character picks the type: "G123" checks G, "D45" checks D, and any
            // other prefix leaves the current type unchanged but still fills in the text.
            prefix = trainNumber.substring(0, 1);
            if ("G".equals(prefix)) {
                cb_train_info_g.setChecked(true);
            } else {
                if ("D".equals(prefix)) {
                    cb_train_info_d.setChecked(true);
                }
            }
            et_train_info_train_num.setText(trainNumber);
            // Puts the cursor after the restored text so the user can keep typing.
            et_train_info_train_num.setSelection(et_train_info_train_num.getText().length());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        _textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher removes itself so that the setText calls in setTextShow do not call
                // onTextChanged again, and adds itself back at the end.
                et_train_info_train_num.removeTextChangedListener(_textWatcher);

                int num = et_train_info_train_num.getText().toString().trim().length();
                setSubmitStyle(num);

                setTextShow(num);
                initAutoComplete(et_train_info_train_num);

                et_train_info_train_num.addTextChangedListener(_textWatcher);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Added here, not in initListener, so it is attached once the window exists; onClick
        // removes and re-adds this same instance.
        et_train_info_train_num.addTextChangedListener(_textWatcher);
    }


    /**
     * 设置文本显示的问题
     */
    private void setTextShow(int num) {
        // Runs only when the trimmed length is 1, that is, the first typed character or the field
        // cut back to a single character.
        if (num == 1) {
            // A lone "G" or "D" means the digits were deleted, e.g. backspacing "G1" to "G" clears
            // the field and restores the disabled button style.
            if ("G".equals(et_train_info_train_num.getText().toString())
                    || "D".equals(et_train_info_train_num.getText().toString())) {
                et_train_info_train_num.setText("");
                btn_train_info_confirm.setBackgroundResource(R.drawable.btn_unclickable_shape);
                btn_train_info_confirm.setTextColor(Color.parseColor("#9b9797"));
            } else {
                // Otherwise the checked type letter is put in front: typing "1" with G checked
                // gives "G1", cursor at the end.
                if (cb_train_info_g.isChecked()) {
                    et_train_info_train_num.setText("G"
                            + et_train_info_train_num.getText().toString());
                } else if (cb_train_info_d.isChecked()) {
                    et_train_info_train_num.setText("D"
                            + et_train_info_train_num.getText().toString());
                }

                et_train_info_train_num.setSelection(et_train_info_train_num.getText().length());
            }
        }
    }

    /**
     * 自动填充
     */
    private void initAutoComplete(AutoCompleteTextView autoCompleteTextView) {
        String trainNum = et_train_info_train_num.getText().toString();
        DBManager _dbManager = DBManager.getInstance(this);
        // Rebuilds the suggestion list on each text change from rows matching the current text in
        // the local train table filled by FLAG_TRAIN_INFO.
        List<TrainInfoBean> _trainList = _dbManager.queryTrainInfo(trainNum);
        List<String> textList = new ArrayList<>();
        for (TrainInfoBean trainInfoBean : _trainList) {
            textList.add(trainInfoBean.getTrainNumbers());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_single_text, R.id.tv_font_text, textList);

        autoCompleteTextView.setAdapter(adapter);

        // The drop-down is made 5 pixels wider than the input field.
        autoCompleteTextView.setDropDownWidth(et_train_info_train_num.getWidth() + 5);

        // The database is opened and closed on every keystroke, so no connection is held between
        // edits.
        _dbManager.closeDB();
    }

    /**
     * 设置提交按钮样式
     */
    private void setSubmitStyle(int num) {
        // Zero characters gives the disabled shape and grey text; any other count gives the normal
        // submit style. Only the look changes, and clicks are still handled.
        if (num == 0) {
            btn_train_info_confirm.setBackgroundResource(R.drawable.btn_unclickable_shape);
            btn_train_info_confirm.setTextColor(Color.parseColor("#9b9797"));
        } else {
            btn_train_info_confirm.setBackgroundResource(R.drawable.btn_common_submit_normal_bg);
            btn_train_info_confirm.setTextColor(Color.WHITE);
        }
    }


    /**
     * 验证车次并且提交
     */
    private void getTrainNumber() {
        // Checks run in order: type selected, then number entered, then date chosen; the first
        // failure shows a toast and stops.
        if (cb_train_info_g.isChecked() || cb_train_info_d.isChecked()) {
            if (et_train_info_train_num.getText().toString().equals("")) {
                Toast.makeText(this, "请输入车次", Toast.LENGTH_SHORT).show();
                return;
            }

            if (tv_train_info_train_time.getText().toString().equals("")) {
                Toast.makeText(TrainInfoActivity.this, "请选择发车时间", Toast.LENGTH_SHORT).show();
                return;
            }

            mTrainNumber = et_train_info_train_num.getText().toString();
            // The number and date are stored on the handler before the request, because the A/B
            // reply handled in MyHandler saves these values.
            _handler.setmTrainNumber(mTrainNumber);
            _handler.setmTrainTime(tv_train_info_train_time.getText().toString() + "");

            // The dialog was created with the presenter, so the presenter can dismiss it when it
            // replies.
            _progressDialog.show();
            _trainInfoPresenter.getWhetherAB("trainNumber", mTrainNumber);
        } else {
            Toast.makeText(TrainInfoActivity.this, "请选择车次类型", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择日期的dialog
     */
    private void showDateDialog() {
        SelectTimeDialog selectTimeDialog = new SelectTimeDialog();

        selectTimeDialog.setEndSelect(new SelectTimeDialog.EndSelect() {
            @Override
            public void onSelectAfter(String item) {
                tv_train_info_train_time.setText(item);
            }
        });

        selectTimeDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Splits a date such as "2024-05-07" on separator into {2024, 5, 7}; null or empty gives {0, 0, 0}.
     * Nothing in this class calls it.
     */
    private int[] getYMDArray(String dateTime, String separator) {
        int[] date = {0, 0, 0};
        if (dateTime != null && dateTime.length() > 0) {
            String[] dates = dateTime.split(separator);
            date[0] = Integer.valueOf(dates[0]);
            date[1] = Integer.valueOf(dates[1]);
            date[2] = Integer.valueOf(dates[2]);
        }
        return date;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled only for this request code and when the scanner left a bitmap in
        // TRCardScan.TakeBitmap.
        if (TRCardScan.TakeBitmap != null && requestCode == RESULT_GET_OK) {
            TicketInfo info = TicketUtil.getInstance(this).setTicketInfo(data);
            // The scan counts as usable if any single field was read; only an all-empty result
            // offers a rescan.
            if (!info.getTrainNum().equals("")
                    || !info.getPersonName().equals("")
                    || !info.getTime().equals("")
                    || !info.getEndPlace().equals("")
                    || !info.getSeatNum().equals("")
                    || !info.getStartPlace().equals("")) {
                Intent _intent = new Intent();
                _intent.setClass(this, TicketInfoActivity.class);

                _intent.putExtra("info", info);

                _intent.putExtra("code", "0");

                startActivity(_intent);
            } else {
                // The remind dialog cannot be dismissed by back, and its confirm starts the same
                // scan again.
                showRemindDialog();
            }
        }
    }

    @Override
    public void onEventMainThread(BusEventMsg mBusEventMsg) {
        super.onEventMainThread(mBusEventMsg);

        switch (mBusEventMsg.getId()) {
            // Event id 3 starts the same ticket scan as tapping the scan icon; a null intent from
            // TicketUtil means nothing is launched.
            case 3:
                Intent intent = TicketUtil.getInstance(this).startSweepTicket();
                if (intent != null) {
                    startActivityForResult(intent, RESULT_GET_OK);
                }
                break;
        }
    }

    /**
     * 提示窗口
     */
    private void showRemindDialog() {
        WithButtonDialog withButtonDialog = new WithButtonDialog();
        withButtonDialog.setCancelable(false);
        withButtonDialog.setContentText("无法识别车票信息!是否重扫?");
        withButtonDialog.setOnConfirmClickListener(new WithButtonDialog.OnConfirmClickListener() {
            @Override
            public void onComfirmClicked() {
                Intent intent = TicketUtil.getInstance(TrainInfoActivity.this).startSweepTicket();
                if (intent != null) {
                    startActivityForResult(intent, RESULT_GET_OK);
                }
            }
        });
        withButtonDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_train_info_g:
                // Switching type clears the number with the watcher removed, so the empty text is
                // not prefixed or looked up.
                et_train_info_train_num.removeTextChangedListener(_textWatcher);
                et_train_info_train_num.setText("");
                et_train_info_train_num.addTextChangedListener(_textWatcher);
                break;
            case R.id.cb_train_info_d:
                et_train_info_train_num.removeTextChangedListener(_textWatcher);
                et_train_info_train_num.setText("");
                et_train_info_train_num.addTextChangedListener(_textWatcher);
                break;
            case R.id.iv_sweep_ticket:
                // The keyboard is hidden before the scanner opens.
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏键盘

                imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = TicketUtil.getInstance(this).startSweepTicket();
                if (intent != null) {
                    startActivityForResult(intent, RESULT_GET_OK);
                }
                break;
            case R.id.tv_train_info_train_time:
                showDateDialog();
                break;
            case R.id.btn_train_info_confirm://确认提交
                getTrainNumber();
                break;
            case R.id.btn_title_left_btn:
                finish();
                break;
        }
    }

    /**
     * 消息处理
     */
    private class MyHandler extends Handler {

        /**
         * Looked up again in each case of handleMessage.
         */
        private final WeakReference<BaseActivity> activity;
        /**
         * Set by getTrainNumber just before the A/B request, and read back when FLAG_WHETHER_AB
         * arrives.
         */
        private String mTrainNumber;
        private String mTrainTime;

        public MyHandler(BaseActivity _context) {
            activity = new WeakReference<>(_context);
        }

        public void setmTrainNumber(String mTrainNumber) {
            this.mTrainNumber = mTrainNumber;
        }

        public void setmTrainTime(String mTrainTime) {
            this.mTrainTime = mTrainTime;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TrainInfoPresenter.FLAG_WHETHER_AB:
                    // Opened here for the meal-list cleanup done in both branches; in the A/B
                    // branch it is used only once the carriage is chosen.
                    final DBManager mDbManager = DBManager.getInstance(activity.get());
                    String model = (String) msg.obj;

                    // "0" means the train has no A/B split, so the number is saved exactly as
                    // typed.
                    if (model.equals("0")) {
                        SharedPHelper.putValue(activity.get(), "userinfo_cxcc", mTrainNumber);
                        SharedPHelper.putValue(activity.get(), "userinfo_cxfcsj", mTrainTime);

                        // enterType 5 goes on to the IM login, whose FLAG_IM_LOGIN reply finishes
                        // the page; any other value finishes right away.
                        if (enterType == 5) {
                            _imLoginPresenter.getIMLoginInfo(mTrainNumber, mTrainTime);
                        } else {
                            activity.get().finish();
                        }
                        // Any saved meal list is cleared after a new train is confirmed.
                        mDbManager.cleanAllmealList();
                        mDbManager.closeDB();
                    } else {
                        // The screen size in pixels is passed to CarriageDialog, which is shown at
                        // the bottom of the window.
                        DisplayMetrics dm = new DisplayMetrics();
                        activity.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        CarriageDialog carriageDialog = new CarriageDialog(activity.get(), new CarriageDialog.PriorityListener() {

                            @Override
                            public void refreshPriorityUI(String carriage, String month, String day, String hours, String mins) {
                                // Carriages 1 to 8 give suffix A and all others B, e.g. "G101"
                                // with carriage 3 becomes "G101A" and with carriage 12 "G101B"; a
                                // non-numeric carriage makes parseInt throw NumberFormatException.
                                if (Integer.parseInt(carriage) >= 1 && Integer.parseInt(carriage) <= 8) {
                                    SharedPHelper.putValue(activity.get(), "userinfo_cxcc", mTrainNumber + "A");
                                } else {
                                    SharedPHelper.putValue(activity.get(), "userinfo_cxcc", mTrainNumber + "B");
                                }
                                SharedPHelper.putValue(activity.get(), "userinfo_cxfcsj", mTrainTime);
                                if (enterType == 5) {
                                    // As for a train without A/B: the chat opens for the number just stored.
                                    _imLoginPresenter.getIMLoginInfo(SharedPHelper.getValue(activity.get(), "userinfo_cxcc"), mTrainTime);
                                } else {
                                    activity.get().finish();
                                }

                                mDbManager.cleanAllmealList();
                                mDbManager.closeDB();
                            }
                        }, 8, 0, "0", 0, 0, 0, width, height, "完成", 1, 16);
                        Window window = carriageDialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
                        window.setWindowAnimations(R.style.dialogstyle); // 添加动画


                        carriageDialog.setCancelable(true);
                        carriageDialog.show();
                    }
                    break;
                case TrainInfoPresenter.FLAG_TRAIN_INFO:
                    // The server sends all train numbers as one comma-separated string in a single
                    // bean.
                    TrainInfoBean mTrainInfoBean = (TrainInfoBean) msg.obj;

                    Log.e("trainInfo", mTrainInfoBean.getTrainNumbers());
                    // Each comma-separated part becomes its own row, e.g. "G1,G2,D3" gives three
                    // beans.
                    String[] strTrainInfo = mTrainInfoBean.getTrainNumbers().split(",");

                    List<TrainInfoBean> trainInfoList = new ArrayList<>();
                    for (int i = 0; i < strTrainInfo.length; i++) {
                        TrainInfoBean tib = new TrainInfoBean();
                        tib.setTrainNumbers(strTrainInfo[i]);
                        trainInfoList.add(tib);
                    }

                    DBManager _manager = DBManager.getInstance(activity.get());
                    // The whole table is replaced, not merged, so numbers missing from the new
                    // list are dropped.
                    _manager.cleanAllTrainInfo();
                    _manager.addAllTrainInfo(trainInfoList);
                    _manager.closeDB();
                    // Saving the version lets the next updateTrainInfo call send it.
                    SharedPHelper.putValue(activity.get(), "traininfo_version", mTrainInfoBean.getVersion());
                    break;
                case IMLoginPresenter.FLAG_IM_LOGIN:
                    // The page finishes first, then the chat for Config.chatId is added.
                    activity.get().finish();

                    _imLoginPresenter.addChat(Config.chatId);
                    break;
            }
        }
    }
}
