/*
 * Shows a scanned train ticket passed in the launching Intent and lets the user confirm or cancel
 * it. Confirm, cancel and the back key all send the ticket through SweepTicketPresenter, with type
 * 1 for confirm and 0 otherwise. The presenter replies through handler, where clickSure (set just
 * before each request) and the code extra decide what follows: a move on to MainActivity or
 * CurrentMileageActivity, a retry prompt, or closing after an EventBus post. An accepted confirm
 * also stores the ticket date and train number in shared preferences if the date lies within today
 * and the next two days.
 */
package com.selterex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.TicketInfo;
import com.selterex.bean.forparse.SweepReturnParse;
import com.selterex.data.BusEventMsg;
import com.selterex.presenter.SweepTicketPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.WithButtonDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TicketInfoActivity extends BaseActivity implements View.OnClickListener{



	// 出发站
	private TextView tv_start_place;
	// 到站
	private TextView tv_end_place;
	//车次顶部
	private TextView tv_train_number_top;
	//开车时间
	private TextView tv_start_time;
	//车次中部
	private TextView tv_train_number_center;
	//座位号
	private TextView tv_seat_number_center;
	//取消和确认
	private LinearLayout ll_sure_and_cancel;
	private TextView tv_cancel;
	private TextView tv_sure;
	//车票信息实体类
	private TicketInfo ticketInfo = null;
	private FragmentManager fragmentManager;
	private SweepTicketPresenter sweepTicketPresenter;
	private Dialog progressDialog;
	//普通车票或电子车票code
	private int code = -1;
	//抵达1和发车0
	private boolean clickSure = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_info);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		tv_start_place = (TextView)findViewById(R.id.tv_start_place);
		tv_end_place = (TextView)findViewById(R.id.tv_end_place);
		tv_train_number_top = (TextView)findViewById(R.id.tv_train_number_top);
		tv_start_time = (TextView)findViewById(R.id.tv_start_time);
		tv_train_number_center = (TextView)findViewById(R.id.tv_train_number_center);
		tv_seat_number_center = (TextView)findViewById(R.id.tv_seat_number_center);
		ll_sure_and_cancel = (LinearLayout)findViewById(R.id.ll_sure_and_cancel);
		tv_cancel = (TextView)findViewById(R.id.cancel);
		tv_sure = (TextView)findViewById(R.id.sure);

	}

	private void initData(){
		fragmentManager = getSupportFragmentManager();
		// 进度对话框
		progressDialog = ProgressDialogUtils.createLineLoadingDialog(TicketInfoActivity.this, "");
		//扫票及上传乘车信息
		sweepTicketPresenter = new SweepTicketPresenter(TicketInfoActivity.this, fragmentManager, progressDialog);
		// The presenter reports results to this handler, so it is attached before any click can
		// start a request.
		sweepTicketPresenter.setHandler(handler);
		Intent intent = getIntent();
		ticketInfo = (TicketInfo)intent.getSerializableExtra("info");
		code = Integer.parseInt(intent.getStringExtra("code"));
		// The text views are filled only when the "info" extra is present; otherwise they keep
		// their layout text.
		if(ticketInfo != null && !"".equals(ticketInfo)){
			tv_start_place.setText(ticketInfo.getStartPlace());
			tv_end_place.setText(ticketInfo.getEndPlace());
			tv_train_number_top.setText(ticketInfo.getTrainNum());
			tv_start_time.setText(ticketInfo.getTime());
			tv_train_number_center.setText(ticketInfo.getTrainNum());
			tv_seat_number_center.setText(ticketInfo.getSeatNum());
		}
	}
	private void initListener(){
		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	/**
	 * Created during construction on the main thread, so replies are handled on that thread. Only
	 * the success and fail flags are acted on.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SweepTicketPresenter.FLAG_SWEEP_TICKET_SUCCESS:
					SweepReturnParse sweepReturnParse = (SweepReturnParse)msg.obj;
					// The server's train number replaces the scanned one, so saveSharePreferences
					// stores the server value.
					ticketInfo.setTrainNum(sweepReturnParse.getTrainNum());
					if(clickSure){
						// A meCode of "0" means the confirmed upload was accepted; only this
						// branch saves preferences.
						if(sweepReturnParse.getMeCode().equals("0")){
							saveSharePreferences();

							if(code == 0){
								//电子车票不显示抵达里程信息
								startActivity(new Intent(TicketInfoActivity.this, MainActivity.class));
								finish();
							}else{//普通车票显示抵达里程信息
								Intent intent = new Intent(TicketInfoActivity.this, CurrentMileageActivity.class);
								intent.putExtra("ticket", sweepReturnParse);
								startActivity(intent);
								BusEventMsg busEventMsg = new BusEventMsg();
								// Id 4 is posted after CurrentMileageActivity is started, and the
								// reply object is passed to it as "ticket".
								busEventMsg.setId(4);
								EventBus.getDefault().post(busEventMsg);
								finish();
							}
						}else{
							if(code == 0){
								showRemindMsg(sweepReturnParse.getMeMessage() + "\n" +"是否重新扫票?");
							}else{
								//已经有行程或者不用上传消息直接跳到里程界面
								if(sweepReturnParse.getMeCode().equals("-2") || sweepReturnParse.getMeCode().equals("-3")){
									Intent intent = new Intent(TicketInfoActivity.this, CurrentMileageActivity.class);
									intent.putExtra("ticket", sweepReturnParse);
									startActivity(intent);
									BusEventMsg busEventMsg = new BusEventMsg();
									busEventMsg.setId(4);
									EventBus.getDefault().post(busEventMsg);
									finish();
								}else{
									//发生错误提示是否重新扫票
									showRemindMsg(sweepReturnParse.getMeMessage() + "\n" +"是否重新扫票?");
								}
							}
						}
					} else{
						// A cancel or back reply closes the screen after posting id 3 for code 0
						// and id 5 otherwise, the same mapping the retry dialog uses.
						BusEventMsg bem = new BusEventMsg();
						if(code == 0){
							bem.setId(3);
						}else{
							bem.setId(5);
						}
						EventBus.getDefault().post(bem);
						finish();
					}
					break;
				case SweepTicketPresenter.FLAG_SWEEP_TICKET_FAIL:
					// A failed request closes the screen without any prompt.
					finish();
					break;
				default:
					break;
			}
		}
	};



	/*
	* 保存参数
	* */
	private void saveSharePreferences(){
		// Rebuilds a "Y年M月D日…" time as "Y-M-D" by splitting on each marker in turn; text after 日
		// is dropped. If a marker is missing, mTrainTime stays empty and is rejected by
		// isValidDate, so nothing is saved.
		String mTrainTime = "";
		if(ticketInfo.getTime().contains("年")){
			String[] year = ticketInfo.getTime().split("年");
			if(year[1].contains("月")){
				String[] months = year[1].split("月");
				if(months[1].contains("日")){
					String[] day = months[1].split("日");
					mTrainTime = year[0] + "-" + months[0] + "-" + day[0];
				}
			}
		}

		// 车次日期
		if(isValidDate(mTrainTime)){
			if(isSaveTime(mTrainTime,"-")){
				SharedPHelper.putValue(this, "userinfo_cxfcsj",mTrainTime );
				// 车次
				SharedPHelper.putValue(this, "userinfo_cxcc", ticketInfo.getTrainNum());
			}
		}
	}

	/**
	 * 判断日期格式是否有效
	 * @param str  日期
	 * @return boolean
	 */
	public static boolean isValidDate(String str) {
		// SimpleDateFormat.parse(String) reads only a leading date, so trailing text after a valid
		// date still returns true.
		boolean convertSuccess = true;
		// 指定日期格式为四位年 / 两位月 / 两位日
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			format.setLenient(false);
			format.parse(str);
		} catch (ParseException e) {
			// 如果throw java.text.ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**
	 * 是否在2天内
	 * @param scopeDate
	 * @param marker
	 * @return
	 */
	public boolean isSaveTime(String scopeDate ,String marker) {
		// Accepts dates from today through two days ahead, inclusive: three calendar days. For
		// example, a ticket two days ahead passes and one three days ahead fails.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		//现在日期
		Date curDate = new Date();

		//现在时间
		long lCurDate = 0;
		try {
			// Formatting and reparsing cuts the time of day, so lCurDate is midnight today and
			// matches the midnight value parsed from scopeDate.
			lCurDate = simpleDateFormat.parse(simpleDateFormat.format(curDate)).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		//增加2天
		calendar.add(Calendar.DAY_OF_YEAR, +2);

		//最后可扫描时间
		long rCurDate = 0;
		try {
			rCurDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime())).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//车票日期
		long sCurDate = 0;
		try {
			// If scopeDate cannot be parsed, sCurDate stays 0, which is below lCurDate, so the
			// method returns false.
			sCurDate = simpleDateFormat.parse(scopeDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if(lCurDate <= sCurDate && sCurDate <= rCurDate){
			return true;
		}else{
			return false;
		}
	}

	/*
	* 扫票及上传乘车信息
	* */
	private void sweepTicketAndUploadInfo(TicketInfo info , int type){
		// Sends key/value pairs; user id and phone come from preferences, and type is 1 for
		// confirm and 0 for cancel or back.
		sweepTicketPresenter.sweepTicketAndUploadInfo(
				"code", code,
				"userId", SharedPHelper.getValue(this, "userinfo_userid"),
				"mobile", SharedPHelper.getValue(this, "userinfo_phone"),
				"trainNum", info.getTrainNum(),
				"startStation", info.getStartPlace(),
				"endStation", info.getEndPlace(),
				"startTime", info.getTime(),
				"trainSeat", info.getSeatNum(),
				"imageB", info.getImageBase(),
				"personelInfo", info.getPersonName(),
				"type", type
		);
	}

	/**
	 * 判断是否重新扫票
	 */
	private void showRemindMsg(String msgText) {
		WithButtonDialog withButtonDialog = new WithButtonDialog();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		withButtonDialog.setCancelable(false);
		withButtonDialog.setContentText(msgText);

		withButtonDialog.setOnConfirmClickListener(new WithButtonDialog.OnConfirmClickListener() {
			@Override
			public void onComfirmClicked() {
				// Confirming means scanning again: the same id 3 or 5 event as a cancel is posted
				// before closing.
				BusEventMsg bem = new BusEventMsg();
				if(code == 0){
					bem.setId(3);
				}else{
					bem.setId(5);
				}
				EventBus.getDefault().post(bem);
				finish();
			}
		});

		withButtonDialog.setOnCancelClickListener(new WithButtonDialog.OnCancelClickListener() {
			@Override
			public void onCancelClicked() {
				// Declining closes the screen without posting an event.
				finish();
			}
		});

		withButtonDialog.show(getSupportFragmentManager(), "");
	}

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the cancel button but leaves the buttons unchanged; returning true keeps
		// the activity open until the presenter's reply closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
			progressDialog.show();
			clickSure = false;
			sweepTicketAndUploadInfo(ticketInfo, 0);
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.cancel:
				progressDialog.show();
				// The pressed button is highlighted by swapping the shared background and the two
				// text colors.
				ll_sure_and_cancel.setBackgroundResource(R.mipmap.bg_ticket_info_btn_cancel);
				tv_cancel.setTextColor(Color.parseColor("#ffffff"));
				tv_sure.setTextColor(Color.parseColor("#a4abae"));
				clickSure = false;
				sweepTicketAndUploadInfo(ticketInfo, 0);
				break;
			case R.id.sure:
				progressDialog.show();
				ll_sure_and_cancel.setBackgroundResource(R.mipmap.bg_ticket_info_btn_sure);
				tv_sure.setTextColor(Color.parseColor("#ffffff"));
				tv_cancel.setTextColor(Color.parseColor("#a4abae"));
				// This is the only path that sets clickSure to true, so only it reaches the save
				// and mileage branches in handler.
				clickSure = true;
				sweepTicketAndUploadInfo(ticketInfo, 1);
				break;
			default:
				break;
		}
	}
}
