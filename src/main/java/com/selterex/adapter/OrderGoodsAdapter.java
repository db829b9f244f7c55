package com.selterex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.MealOrderGoodsBean;

import java.util.List;

/**
 * 订单子条目Adapter
 * */
public class OrderGoodsAdapter extends BaseAdapter{
	
	private Context							_context;
	private List<MealOrderGoodsBean>	 _ordergoods;
	
	public OrderGoodsAdapter(Context context) {
		_context = context;
	}

	
	
	/**
	 * Returns the same list instance that was set, or null if none was set.
	 */
	public List<MealOrderGoodsBean> getOrderGoods() {
		return _ordergoods;
	}

	
	
	public void setOrderGoods(List<MealOrderGoodsBean> ordergoods) {
		_ordergoods = ordergoods;
	}



	@Override
	public int getCount() {
		// A null list counts as empty.
		return _ordergoods == null ? 0 : _ordergoods.size();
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

		final ViewHolder vh ;

		if (null == convertView) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(
					R.layout.item_menu_childlist, null);

			vh.goodsImage = (ImageView)convertView.findViewById(R.id.iv_item_menu_childlist_goodsphoto);
			vh.goodsName = (TextView)convertView.findViewById(R.id.tv_item_menu_childlist_goodsname);
			vh.goodsInfo_price = (TextView)convertView.findViewById(R.id.tv_item_menu_childlist_goodsinfo_price);
			vh.goodsIntroduction = (TextView)convertView.findViewById(R.id.tv_item_menu_childlist_goods_introduction);
			vh.goodsInfo_num = (TextView)convertView.findViewById(R.id.tv_item_menu_childlist_goodsinfo_num);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		} 
		
		MealOrderGoodsBean _orderGoods = _ordergoods.get(position);
		// With no image URL the image view is cleared, so a recycled row does not show the
		// previous item's picture.
		if(!TextUtils.isEmpty(_orderGoods.getImageUrl())){
			ImageLoader.getInstance().displayImage(_orderGoods.getImageUrl(),vh.goodsImage);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(vh.goodsImage);
			vh.goodsImage.setImageDrawable(null);
		}
		vh.goodsName.setText(_orderGoods.getGoodsName());
		// The price text must parse as a float; null or non-numeric text throws. Parsing
		// normalizes the display, e.g. "12" shows "¥12.0".
		vh.goodsInfo_price.setText("¥"+Float.parseFloat(_orderGoods.getGoodsPrice()));
		// The goods count must not be null, or toString() throws.
		vh.goodsInfo_num.setText("x"+_orderGoods.getGoodsNum().toString());
		vh.goodsIntroduction.setText(_orderGoods.getGoodsBrief());
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView	goodsImage;
		TextView	goodsName;
		TextView	goodsIntroduction;
		TextView	goodsInfo_price;
		TextView	goodsInfo_num;
	}
	
}
