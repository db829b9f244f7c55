/*
 * Shows the user's coupons as rows of name, amount, remark and validity period, all taken from
 * CouponBean.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context _context;

    /**
     * Null until setCouponList is called, so the list shows no rows before that; the setter does
     * not refresh the view itself.
     */
    private List<CouponBean> couponList;

    public CouponAdapter(Context _context) {
        this._context = _context;
    }

    public void setCouponList(List<CouponBean> couponList) {
        this.couponList = couponList;
    }

    @Override
    public int getCount() {
        return couponList == null ? 0 : couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, while getItem always returns null.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Each row's four TextViews are looked up once and cached in the ViewHolder stored as
            // the view's tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_coupon, null);
            vh.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            vh.tv_coupon_count = (TextView) convertView.findViewById(R.id.tv_coupon_count);
            vh.tv_coupon_provide = (TextView) convertView.findViewById(R.id.tv_coupon_provide);
            vh.tv_coupon_indate = (TextView) convertView.findViewById(R.id.tv_coupon_indate);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        CouponBean couponBean = couponList.get(position);
        vh.tv_coupon_name.setText(couponBean.getName());
        vh.tv_coupon_count.setText(couponBean.getAmount());
        vh.tv_coupon_provide.setText(couponBean.getRemark());
        // The period reads "有效期:" followed by the start and end joined with " - ", for example
        // "有效期:S - E" for start S and end E.
        vh.tv_coupon_indate.setText("有效期:" + couponBean.getCreateTimeStr() + " - " + couponBean.getEndTimeStr());

        return convertView;
    }

    class ViewHolder {
        private TextView tv_coupon_name;
        private TextView tv_coupon_count;
        private TextView tv_coupon_provide;
        private TextView tv_coupon_indate;
    }
}
