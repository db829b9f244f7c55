/*
 * Feeds an endlessly scrolling advert banner whose positions wrap around the advert list. Each
 * page loads its image through ImageLoader, and a tap opens AdverActivity with the advert's name
 * and url when forWardFlag is 1.
 */
package com.selterex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.activity.AdverActivity;
import com.selterex.bean.AdverBean;

import java.util.List;

public class BannerImageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    List<AdverBean> mAdverList;
    /**
     * Defaults to 0, so taps do nothing until setForWardFlag(1) is called.
     */
    private int forWardFlag;

    public BannerImageAdapter(Context context, List<AdverBean> adverList) {
        mContext = context;
        // 获取LayoutInflater
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdverList = adverList;
    }

    public int getForWardFlag() {
        return forWardFlag;
    }

    public void setForWardFlag(int forWardFlag) {
        this.forWardFlag = forWardFlag;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE items so the banner can keep scrolling; getView maps each
        // position back into the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 根据布局文件item_banner_img.xml生成转换视图对象
            convertView = mInflater.inflate(R.layout.item_banner_img, null);
        }
        ImageView img = (ImageView) convertView
                .findViewById(R.id.imgView);
        // The modulo picks the advert: with three adverts, position 7 gives 7 % 3 = 1, the second
        // one. The list must hold at least one advert, because a size of 0 makes the modulo throw.
        ImageLoader.getInstance().displayImage(mAdverList.get(position % mAdverList.size()).getTopImage(), img);

        // A new listener is set on every bind, so a recycled view opens the advert for its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                if (forWardFlag == 1) {
                    Intent in = new Intent();
                    in.setClass(mContext, AdverActivity.class);
                    in.putExtra("name", mAdverList.get(position % mAdverList.size()).getaName());
                    in.putExtra("url", mAdverList.get(position % mAdverList.size()).getaUrl());
                    mContext.startActivity(in);
                }

            }
        });

        return convertView;
    }
}
