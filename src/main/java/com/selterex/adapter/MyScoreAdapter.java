package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.ScoreBean;

import java.util.List;

/**
 * 我的积分Adapter
 * */
public class MyScoreAdapter extends BaseAdapter{
	
	private Context							_context;
	private List<ScoreBean>			_scoreList;
		

	public MyScoreAdapter(Context context) {
		_context = context;
	}

	/**
	 * The list is held by reference, not copied; changes to it show only after the caller calls
	 * notifyDataSetChanged().
	 */
	public void setScoreList(List<ScoreBean> scoreList) {
		_scoreList = scoreList;
	}



	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be drawn before any data is set.
		return _scoreList == null ? 0 : _scoreList.size();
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
					R.layout.item_score_record, null);

			vh.tv_score_remark = (TextView)convertView.findViewById(R.id.tv_trainnum);
			vh.tv_score_time = (TextView)convertView.findViewById(R.id.tv_score_time);
			vh.tv_score_integralRecord = (TextView)convertView.findViewById(R.id.tv_score_integralrecord);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		} 

		// The list must hold an entry for every position; a null list with a nonzero count would
		// throw here.
		final ScoreBean _scoreBean = _scoreList.get(position);
		vh.tv_score_remark.setText(_scoreBean.getRemark());
		vh.tv_score_time.setText(_scoreBean.getLastJobDate());
		int color;
		// Positive changes get a leading plus sign and the add color, e.g. 5 shows "+5"; negatives
		// carry their own minus sign.
		if(_scoreBean.getIntegralRecord() > 0){
			color = _context.getResources().getColor(R.color.score_add);
			vh.tv_score_integralRecord.setText("+"+_scoreBean.getIntegralRecord());
		}else if(_scoreBean.getIntegralRecord() < 0){
			color = _context.getResources().getColor(R.color.score_remove);
			vh.tv_score_integralRecord.setText(""+_scoreBean.getIntegralRecord());
		}else {
			color = _context.getResources().getColor(R.color.black);
			vh.tv_score_integralRecord.setText(""+_scoreBean.getIntegralRecord());
		}
		// The color is set on every call so a recycled row never keeps the color of its previous
		// item.
		vh.tv_score_integralRecord.setTextColor(color);
		return convertView;
	}


	class ViewHolder {
		TextView tv_score_remark;//积分备注
		TextView tv_score_time;//积分时间
		TextView tv_score_integralRecord;//积分变动
	}

}
