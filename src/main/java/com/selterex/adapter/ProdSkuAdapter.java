package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.SkuBean;

import java.util.List;

/**
 * 商品详情页规格Adapter
 * */
public class ProdSkuAdapter extends BaseAdapter{

	private Context							_context;
	private List<SkuBean> skuList;
	/**
	 * -1 means no row is highlighted, since no position equals it.
	 */
	private int focusPostion = -1;

	public ProdSkuAdapter(Context context) {
		_context = context;
	}

	@Override
	public int getCount() {
		return skuList == null? 0 : skuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if called before a list is set.
		return skuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return skuList == null? 0 : skuList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder _viewHolder;

		if(convertView == null) {
			_viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_prod_details_dialog_sku_list, null);

			_viewHolder.skuName = (TextView) convertView.findViewById(R.id.tv_prod_details_dialog_sku_name);

			convertView.setTag(_viewHolder);
		} else {
			_viewHolder = (ViewHolder) convertView.getTag();
		}

		//设置数据源
		SkuBean _sku = skuList.get(position);
		_viewHolder.skuName.setText(_sku.getSkuName());

		// Both branches set text and background color so recycled rows lose an old highlight.
		if(position == focusPostion){
			_viewHolder.skuName.setTextColor(_context.getResources().getColor(R.color.white));
			_viewHolder.skuName.setBackgroundColor(_context.getResources().getColor(R.color.common_red));
		}else{
			_viewHolder.skuName.setTextColor(_context.getResources().getColor(R.color.lightgrey));
			_viewHolder.skuName.setBackgroundColor(_context.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	public void setSkuList(List<SkuBean> skuList) {
		this.skuList = skuList;
	}

	/**
	 * Only takes effect on screen after the list is redrawn, e.g. through notifyDataSetChanged().
	 */
	public void setFocusPostion(int focusPostion) {
		this.focusPostion = focusPostion;
	}

	static class ViewHolder {
		TextView skuName;
	}

}
