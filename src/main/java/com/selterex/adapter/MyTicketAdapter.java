package com.selterex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.TicketBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyTicketAdapter extends BaseAdapter{
	
	private Context						_context;
	private List<TicketBean>			_ticketList;
		

	public MyTicketAdapter(Context context) {
		_context = context;
	}

	public void setTicketList(List<TicketBean> ticketList) {
		_ticketList = ticketList;
	}

	

	@Override
	public int getCount() {
		// A null list counts as empty.
		return _ticketList == null ? 0 : _ticketList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.item_ticket, null);

			vh.tv_type = (TextView)convertView.findViewById(R.id.tv_ticket_type);
			vh.tv_number = (TextView)convertView.findViewById(R.id.tv_ticket_number_value);
			vh.tv_name = (TextView)convertView.findViewById(R.id.tv_ticket_name);
			vh.tv_time = (TextView)convertView.findViewById(R.id.tv_ticket_time);
			vh.tv_exchange_key = (TextView)convertView.findViewById(R.id.tv_ticket_exchange_key);
			vh.tv_exchange_value = (TextView)convertView.findViewById(R.id.tv_ticket_exchange_value);
			vh.tv_password_key = (TextView)convertView.findViewById(R.id.tv_ticket_password_key);
			vh.tv_password_value = (TextView)convertView.findViewById(R.id.tv_ticket_password_value);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		} 

		TicketBean _ticket = _ticketList.get(position);
		// A new formatter per row keeps this free of shared SimpleDateFormat state across calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		vh.tv_type.setText(_ticket.getTypeName());
		vh.tv_number.setText(""+_ticket.getAccountNum());
		vh.tv_name.setText(_ticket.getName());
		// Start and end times must be millisecond timestamps in decimal text; a null or
		// non-numeric value throws NumberFormatException and stops the row from drawing.
		vh.tv_time.setText("有效日期:"+
				sdf.format(Long.parseLong(_ticket.getStartTime()))
				+" - "+
				sdf.format(Long.parseLong(_ticket.getEndTime())));
		// Both branches set text and visibility so a recycled row never shows the code of a
		// different ticket.
		if(!TextUtils.isEmpty(_ticket.getVerificationCode())){
			vh.tv_exchange_value.setText(""+_ticket.getVerificationCode());
			vh.tv_exchange_value.setVisibility(View.VISIBLE);
			vh.tv_exchange_key.setVisibility(View.VISIBLE);
		}else{
			vh.tv_exchange_value.setText("");
			vh.tv_exchange_value.setVisibility(View.GONE);
			vh.tv_exchange_key.setVisibility(View.GONE);
		}
		// The key label and its value are shown or hidden together, so a label never appears
		// without a value.
		if(!TextUtils.isEmpty(_ticket.getCamillo())){
			vh.tv_password_value.setText(""+_ticket.getCamillo());
			vh.tv_password_value.setVisibility(View.VISIBLE);
			vh.tv_password_key.setVisibility(View.VISIBLE);
		}else{
			vh.tv_password_value.setText("");
			vh.tv_password_value.setVisibility(View.GONE);
			vh.tv_password_key.setVisibility(View.GONE);
		}
		
		return convertView;
	}


	class ViewHolder {
		TextView tv_type;//入场券类型
		TextView tv_number;//入场数量标识
		TextView tv_name;//入场券名称
		TextView tv_time;//入场券有效期
		TextView tv_exchange_key;//入场码Key
		TextView tv_exchange_value;//入场码
		TextView tv_password_key;//入场密码Key
		TextView tv_password_value;//入场密码
	}

}
