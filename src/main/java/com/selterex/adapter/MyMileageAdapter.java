/*
 * Shows mileage records, one row per bean, with the remark, the update time and the mileage value.
 * The value is coloured by its sign. setMileageList only replaces the list, so the caller must
 * notify afterwards.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.MileageBean;

import java.util.List;

public class MyMileageAdapter extends BaseAdapter {

    private Context _context;//上下文对象
    private List<MileageBean> mileageList;//数据集合

    public MyMileageAdapter(Context context) {this._context = context;}

    public void setMileageList(List<MileageBean> mileageList)
    {
        this.mileageList = mileageList;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return mileageList == null ? 0 : mileageList.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first bind inflates the row and caches its three text views in a holder stored as
        // the tag; recycled rows reuse that holder.
        ViewHolder viewHolder;
        if (convertView == null){
           viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_mileage_record,null);
            viewHolder.tv_mileage_remark = (TextView) convertView.findViewById(R.id.tv_mileage_remake);
            viewHolder.tv_mileage_update_time = (TextView) convertView.findViewById(R.id.tv_mileage_update_time);
            viewHolder.tv_mileage_value = (TextView) convertView.findViewById(R.id.tv_mileage_value);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Read by position, so the list must still hold this index when the row is bound.
        MileageBean mileageBean = mileageList.get(position);
        // Concatenating with "" turns each value into text; a null remark or time shows as "null".
        viewHolder.tv_mileage_remark.setText(""+mileageBean.getRemark());
        viewHolder.tv_mileage_update_time.setText(""+mileageBean.getUpdateTime());
        // This value text is written again with the same text in each branch below; only the
        // colour differs between the branches.
        viewHolder.tv_mileage_value.setText(""+mileageBean.getMileage());
        int color;
        //为正数
        if (mileageBean.getMileage() > 0){
           color = _context.getResources().getColor(R.color.score_add);
            viewHolder.tv_mileage_value.setText(""+mileageBean.getMileage());
        }else if (mileageBean.getMileage() < 0){
            color = _context.getResources().getColor(R.color.score_remove);
            viewHolder.tv_mileage_value.setText(""+mileageBean.getMileage());
        }else {
            color = _context.getResources().getColor(R.color.black);
            viewHolder.tv_mileage_value.setText(""+mileageBean.getMileage());
        }
        // The colour is set on every bind, so a recycled row never keeps the previous record's
        // colour.
        viewHolder.tv_mileage_value.setTextColor(color);
        return convertView;
    }

    /***********************************************************************************************************
     *缓存的ListView中Item View中的View对象。这样可以避免每次系统回调getView()的时候都需要重新获得一遍该Item                 *
     ***********************************************************************************************************/
    class ViewHolder{
        TextView tv_mileage_remark;
        TextView tv_mileage_update_time;
        TextView tv_mileage_value;
    }

}
