/*
 * Shows the goods already added to the cart on the meal confirm screen, drawing each row in one of
 * two modes chosen by the delete flag. In normal mode a row shows the name, a line total of price
 * times quantity, the quantity and minus/plus buttons. In delete mode it shows only the name and a
 * delete button. The adapter handles no clicks itself: each button passes a code with the row
 * view, position and goods bean to IListItemCallBack. The setters only replace fields, so the
 * caller must notify the list afterwards to redraw.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.MealGoodsBean;
import com.selterex.utils.ArithUtil;

import java.util.List;

/**********************************餐饮确认页面添加的商品列表*****************************************/
public class MealConfirmShopCarAdapter extends BaseAdapter {

    private Context _context;
    private List<MealGoodsBean> _shopCarGoodsList;//列表数据商品列表数据
    /**
     * Read on every getView, so changing it only shows once the rows are bound again.
     */
    private boolean _deleteFlag = false;//删除标记默认false
    /**
     * Called from every button listener with no null check, so the constructor must be given a
     * non-null callback.
     */
    private IListItemCallBack _iListItemCallBack;//列表选择接口

    public MealConfirmShopCarAdapter(Context context, List<MealGoodsBean> shopCarGoodsList, IListItemCallBack iIListItemCallBack){
        this._context = context;
        this._shopCarGoodsList = shopCarGoodsList;
        this._iListItemCallBack = iIListItemCallBack;
    }

    public void set_deleteFlag(boolean _deleteFlag) {
        this._deleteFlag = _deleteFlag;
    }

    /**
     * Replaces the reference only; rows already on screen keep their old data until the list is
     * notified.
     */
    public void set_shopCarGoodsList(List<MealGoodsBean> _shopCarGoodsList) {
        this._shopCarGoodsList = _shopCarGoodsList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position before a list is
        // set.
        return _shopCarGoodsList == null ? 0 : _shopCarGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed here; callers reach the beans through the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The first bind of a row inflates the layout and caches its child views in a holder kept
        // as the tag; recycled rows reuse that holder.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_meal_confirm_shop_car,null);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tv_meal_confirm_item_goodsname);
            viewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_meal_confirm_item_goodsprice);
            viewHolder.remove = (ImageView) convertView.findViewById(R.id.iv_meal_confirm_item_remove);
            viewHolder.goodsBuyNumber = (TextView) convertView.findViewById(R.id.tv_meal_confirm_item_goodsBuyNumber);
            viewHolder.add = (ImageView) convertView.findViewById(R.id.iv_meal_confirm_item_add);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.iv_meal_confirm_item_delete);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read by position from the shared list, so the list must still hold this position when
        // the row is bound.
        final MealGoodsBean _mealGoods = _shopCarGoodsList.get(position);
        viewHolder.goodsName.setText(_mealGoods.getGoodsName());
        // Final copy so the click listeners can report the row view.
        final View _view = convertView;
        if (!_deleteFlag){
            // The line total is the shop price string parsed as a double, times the buy count
            // turned into text and parsed back. For example, "12.5" and 3 give ArithUtil.mul(12.5,
            // 3.0), shown after "¥". A price that is not a number throws NumberFormatException
            // here.
            viewHolder.goodsPrice.setText("¥"+ArithUtil.mul(Double.parseDouble(_mealGoods.getShopPrice()),Double.parseDouble(_mealGoods.getGoodsBuyNumer()+"")));
            viewHolder.goodsBuyNumber.setText(_mealGoods.getGoodsBuyNumer()+"");
            // Every view's visibility is set in both branches, because a recycled row may last
            // have been drawn in the other mode.
            viewHolder.goodsPrice.setVisibility(View.VISIBLE);
            viewHolder.remove.setVisibility(View.VISIBLE);
            viewHolder.goodsBuyNumber.setVisibility(View.VISIBLE);
            viewHolder.add.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.GONE);
            // Listeners are set again on each bind so a recycled row reports this position and
            // bean. Code 1 is the minus button and code 2 the plus button.
            viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _iListItemCallBack.onClickedCompleted(1,_view,position,_mealGoods);
                }
            });
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _iListItemCallBack.onClickedCompleted(2,_view,position,_mealGoods);
                }
            });
        }else {
            viewHolder.goodsPrice.setVisibility(View.GONE);
            viewHolder.remove.setVisibility(View.GONE);
            viewHolder.goodsBuyNumber.setVisibility(View.GONE);
            viewHolder.add.setVisibility(View.GONE);
            viewHolder.delete.setVisibility(View.VISIBLE);
            // Code 3 reports a delete. Minus and plus keep any listeners from an earlier bind, but
            // they are hidden in this mode.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _iListItemCallBack.onClickedCompleted(3,_view,position,_mealGoods);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        TextView goodsName;
        TextView goodsPrice;
        TextView goodsBuyNumber;
        ImageView remove;
        ImageView add;
        ImageView delete;
    }

    /**
     * The flag is 1 for minus, 2 for plus and 3 for delete, as set in getView.
     */
    public interface IListItemCallBack {
        void onClickedCompleted(int _flag, View _view,int position, MealGoodsBean _mealGoods);//完成点击
    }
}
