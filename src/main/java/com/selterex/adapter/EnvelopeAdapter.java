/*
 * Shows a RecyclerView of envelope images and reports taps with the item position. ImageLoader
 * loads each image, which is then scaled to screenWidth with its height kept in proportion. The
 * list starts with four built-in image addresses that setImgUrlList can replace. setScreenWidth
 * should be called before the images arrive, because the scaling reads screenWidth when each load
 * completes.
 */
package com.selterex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selterex.R;
import com.selterex.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class EnvelopeAdapter extends RecyclerView.Adapter<EnvelopeAdapter.MyViewHolder> {

    private Context _context;
    private LayoutInflater _inflater;
    private List<String> imgUrlList;
    /**
     * Defaults to 0, in which case zoomImage would be asked for an image 0 pixels wide and 0 high.
     */
    private int screenWidth;
    private OnItemClickListener _onItemClickListener;

    public EnvelopeAdapter(Context _context) {
        this._context = _context;
        _inflater = LayoutInflater.from(_context);
        // The built-in addresses are used until setImgUrlList supplies another list; a null list
        // gives a count of 0.
        imgUrlList = new ArrayList<>();
        imgUrlList.add("http://cdn.example/02f34839-a67e-4559-b154-f5afa923d489?imageView2/2/w/600");
        imgUrlList.add("http://cdn.example/02f34839-a67e-4559-b154-f5afa923d489?imageView2/2/w/214");
        imgUrlList.add("http://cdn.example/02f34839-a67e-4559-b154-f5afa923d489?imageView2/2/w/72");
        imgUrlList.add("http://cdn.example/1633f27b-5f49-4da3-9a11-a12dce7d00a5");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View _view = _inflater.inflate(R.layout.item_envelope, viewGroup, false);
        MyViewHolder _viewHolder = new MyViewHolder(_view);
        _viewHolder.iv_envelope_item = (ImageView) _view.findViewById(R.id.iv_envelope_item);
        return _viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // The image is fetched off the UI thread and scaled once it arrives; a failed load has
        // nothing to scale.
        ImageLoader.getInstance().displayImage(imgUrlList.get(position), viewHolder.iv_envelope_item, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap mBitmap) {
                // Multiplying before dividing keeps integer precision: a bitmap 600 wide and 400
                // high at screenWidth 1080 gets 400*1080/600 = 720, while dividing first would
                // give 0.
                Bitmap _bitmap = BitmapUtil.zoomImage(mBitmap,screenWidth,(mBitmap.getHeight()*screenWidth / mBitmap.getWidth()));
                ((ImageView) view).setImageBitmap(_bitmap);
            }
        });
        // Taps are reported only for rows bound after setOnItemClickListener was called, with the
        // position each row had at bind time.
        if(_onItemClickListener!=null){
            viewHolder.iv_envelope_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _onItemClickListener.onItemClick(viewHolder.iv_envelope_item,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return imgUrlList == null ? 0 : imgUrlList.size();
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setOnItemClickListener(OnItemClickListener _onItemClickListener) {
        this._onItemClickListener = _onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_envelope_item;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
