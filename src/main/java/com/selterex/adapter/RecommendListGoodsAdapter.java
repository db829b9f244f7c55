package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.MealGoodsBean;
import com.selterex.db.DBManager;

import java.util.List;

/**
 * 为你推荐点击Adapter
 */
public class RecommendListGoodsAdapter extends BaseAdapter {

    private Context _context;
    private List<MealGoodsBean> _goodslist;
    private List<MealGoodsBean> _existList;

    public RecommendListGoodsAdapter(Context context) {
        _context = context;
    }

    private OnItemClickListener onItemClickLisener;

    public void setOnItemClickLisener(OnItemClickListener onItemClickLisener){
        this.onItemClickLisener = onItemClickLisener;
    }

    private OnConvertViewClickListener onConvertViewClickListener;

    public void setOnConvertViewClickListener(OnConvertViewClickListener onConvertViewClickListener) {
        this.onConvertViewClickListener = onConvertViewClickListener;
    }

    public void setGoodslist(List<MealGoodsBean> Goodslist) {
        _goodslist = Goodslist;
    }

    public void setExistList(List<MealGoodsBean> existList) {
        _existList = existList;
    }

    @Override
    public int getCount() {
        return _goodslist == null ? 0 : _goodslist.size();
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
        ViewHolder vh = null;

        if (null == convertView) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_recommend_list, null);

            vh.goodsImage = (ImageView) convertView.findViewById(R.id.iv_item_recommend_list_image);
            vh.goodsName = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_name);
            vh.goodsIntroduction = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_introduction);
            vh.goodsPrice = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_price);
            vh.buy_img = (ImageView) convertView.findViewById(R.id.iv_item_recommend_list_shop_car_buy);
            vh.rl_hqp = (RelativeLayout) convertView.findViewById(R.id.rl_item_recommend_list_shop_car_hqp);
            vh.buy_num = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_shop_car_buy_num);
            vh.goodsResidue = (TextView) convertView.findViewById(R.id.tv_item_recommend_list_residue);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final MealGoodsBean _mealGoods = _goodslist.get(position);
        // Only images of type "2" are loaded; if several match, the last one wins; with none, the
        // view is cleared of a recycled row's picture.
        ImageLoader.getInstance().cancelDisplayTask(vh.goodsImage);
        vh.goodsImage.setImageDrawable(null);
        for (int i = 0; i < _mealGoods.getImages().size(); i++) {
            if (_mealGoods.getImages().get(i).getType().equals("2")) {
                ImageLoader.getInstance().displayImage(_mealGoods.getImages().get(i).getImageUrl(), vh.goodsImage);
            }
        }

        vh.goodsName.setText(_mealGoods.getGoodsName());
        vh.goodsIntroduction.setText(_mealGoods.getGoodsBrief());
        vh.goodsPrice.setText("¥" + _mealGoods.getShopPrice());
        vh.goodsResidue.setText("剩余" + _mealGoods.getSurplus() + "份");

        // A surplus of zero shows the empty cart icon; any other value shows the buy icon.
        if (_mealGoods.getSurplus() == 0) {
            vh.buy_img.setImageResource(R.mipmap.pic_shop_car_no);
        } else {
            vh.buy_img.setImageResource(R.mipmap.pic_shop_car_have);
        }

        // Without a given list, cart contents are read from the database once and then cached, so
        // later cart changes do not show until setExistList is called again.
        if (_existList == null) {
            DBManager _dbManager = DBManager.getInstance(_context);
            _existList = _dbManager.queryAllGoodsBean();
            _dbManager.closeDB();
        }
        // Each bind resets the cart badge first, so a recycled row never keeps another item's
        // count.
        if (_existList.size() != 0) {
            // 复用的条目先恢复为未加入购物车的状态
            vh.rl_hqp.setVisibility(View.INVISIBLE);
            vh.buy_num.setText("0");

            for (int i = 0; i < _existList.size(); i++) {
                // Matches on goods id; the first match supplies the shown purchase count.
                if (_existList.get(i).getGoodsId().equals(_mealGoods.getGoodsId())) {
                    vh.rl_hqp.setVisibility(View.VISIBLE);
                    vh.buy_num.setText(_existList.get(i).getGoodsBuyNumer() + "");
                    break;
                }
            }

        } else {
            vh.rl_hqp.setVisibility(View.INVISIBLE);
            vh.buy_num.setText("0");
        }

        // Listeners are only attached when set; a recycled row keeps whatever listener it was
        // given before.
        if(onItemClickLisener != null){
            // The row view is captured so the callback receives the row that holds the tapped
            // icon.
            final View view = convertView;
            vh.buy_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLisener.onItemClicked(view,position,_mealGoods);
                }
            });
        }

        if(onConvertViewClickListener != null){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConvertViewClickListener.onItemClicked(_mealGoods);
                }
            });
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView goodsImage;
        ImageView buy_img;
        TextView buy_num;
        TextView goodsName;
        TextView goodsPrice;
        TextView goodsIntroduction;
        TextView goodsResidue;
        RelativeLayout rl_hqp;
    }

    public interface OnItemClickListener{
        public void onItemClicked(View view,int position,MealGoodsBean mealGoods);
    }

    public interface OnConvertViewClickListener{
        public void onItemClicked(MealGoodsBean mealGoods);
    }


}
