/*
 * Feeds an endlessly scrolling banner: the count is Integer.MAX_VALUE and every position maps back
 * into the image list by remainder, so position 7 with 3 images shows image 1. A view handed back
 * by the banner is reused, and images load through the shared ImageLoader.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐品详情页轮播图（ViewFlow）的适配器：getCount 为 Integer.MAX_VALUE，位置按图片张数取模
 */
public class MealDetailBannerImageAdapter extends BaseAdapter {
    private LayoutInflater _inflater;
    /**
     * Starts empty and is replaced whole by setImagesList; getItem and getView divide by its size,
     * so a non-empty list must be set before any row is requested.
     */
    private List<ImageBean> _imagesList = new ArrayList<ImageBean>();

    public MealDetailBannerImageAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
    }

    public void setImagesList(List<ImageBean> imagesList) {
        this._imagesList = imagesList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return _imagesList.get(position % _imagesList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.item_banner_img, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.imgView);
        ImageLoader.getInstance().displayImage(_imagesList.get(position % _imagesList.size()).getImageUrl(), img);
        return convertView;
    }
}
