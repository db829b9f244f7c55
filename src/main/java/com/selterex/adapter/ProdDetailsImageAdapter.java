/*
 * Same endless-banner scheme over plain URL strings given at construction: the count is
 * Integer.MAX_VALUE and position modulo the list size picks the URL, so position 10 with 4 URLs
 * shows URL 2.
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

import java.util.ArrayList;

/**
 * 商品详情页轮播图（ViewFlow）的适配器：getCount 为 Integer.MAX_VALUE，位置按图片张数取模
 */
public class ProdDetailsImageAdapter extends BaseAdapter {
    private LayoutInflater _inflater;
    /**
     * Must be non-empty before rows are requested, because each lookup divides by its size.
     */
    private ArrayList<String> _imageUrls;

    public ProdDetailsImageAdapter(Context context, ArrayList<String> imageUrls) {
        _inflater = LayoutInflater.from(context);
        this._imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return _imageUrls.get(position % _imageUrls.size());
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw position rather than the wrapped index, so positions showing the same
        // image still get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.item_banner_img, null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.imgView);
        ImageLoader.getInstance().displayImage(_imageUrls.get(position % _imageUrls.size()), img);
        return convertView;
    }
}
