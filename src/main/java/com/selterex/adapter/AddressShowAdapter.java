/*
 * Shows saved delivery addresses, each as a name, a phone number and a one-line address, with a
 * marker added to the default address.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.AddressBean;

import java.util.List;

public class AddressShowAdapter extends BaseAdapter {
    private Context _context;
    private List<AddressBean> _list;

    /**
     * The list starts null, so getCount returns 0 until setList is called; setList itself does not
     * refresh a list already on screen.
     */
    public AddressShowAdapter(Context _context) {
        this._context = _context;
    }

    public List<AddressBean> getList() {
        return _list;
    }

    public void setList(List<AddressBean> _list) {
        this._list = _list;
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
        // Each row's three TextViews are looked up once and kept in the ViewHolder tag, so
        // recycled rows only have their text reset.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_history_address, null);
            vh.name = (TextView) convertView.findViewById(R.id.tv_item_history_address_name);
            vh.phone = (TextView) convertView.findViewById(R.id.tv_item_history_address_phone);
            vh.detail_address = (TextView) convertView.findViewById(R.id.tv_item_history_address_address);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        AddressBean _address = _list.get(position);
        vh.name.setText(_address.getConsignee());
        vh.phone.setText(_address.getPhoneNo());

        // The parts are joined with no separator: province "A", city "B", county "C" and detail
        // "D" give "ABCD". Any defaultFlag other than "0" appends "[默认]", giving "ABCD[默认]".
        if(_address.getDefaultFlag().equals("0")){
            vh.detail_address.setText(_address.getProvince() + _address.getCity() + _address.getCounty() + _address.getDetailAddress());
        } else {
            vh.detail_address.setText(_address.getProvince() + _address.getCity() + _address.getCounty() + _address.getDetailAddress() + "[默认]");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView detail_address;
    }
}
