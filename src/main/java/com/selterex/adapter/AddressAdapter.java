/*
 * Backs a single-choice list of address strings, painting the row whose position equals
 * selectedPotion gray and all other rows white.
 */
package com.selterex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterex.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context _context;
	private int selectedPotion;
	private List<String> _list;

	public AddressAdapter(Context _context, List<String> list) {
		// -1 matches no position, so no row is highlighted until a selection is set.
		selectedPotion = -1;
		// The list is kept by reference, so changes made to it appear once the list view rebinds
		// its rows.
		this._list = list;
		this._context = _context;
	}

	public int getSelectedPotion() {
		return selectedPotion;
	}

	public void setSelectedPotion(int selectedPotion) {
		this.selectedPotion = selectedPotion;
	}

	@Override
	public int getCount() {
		return _list == null ? 0 : _list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_destination, null);
			vh.text = (TextView) convertView.findViewById(R.id.tv_list_item_endtation);
			vh.ll_list_item_endtation = (LinearLayout) convertView.findViewById(R.id.ll_list_item_endtation);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String data = _list.get(position);
		vh.text.setText(data);
		// Both colours are set because a recycled row would otherwise keep the gray of an earlier
		// selection.
		if(selectedPotion == position){
			vh.ll_list_item_endtation.setBackgroundColor(Color.GRAY);
		} else {
			vh.ll_list_item_endtation.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		LinearLayout ll_list_item_endtation;
	}
}
