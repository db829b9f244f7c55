/*
 * Shows the meal goods list, one row per bean. Each row has a picture, name, price, remaining
 * stock and a short description. The buy count and minus button are shown only when the goods id
 * is found in the exist list, which holds the goods already chosen. Buy and minus clicks go out
 * through IListItemCallBack as flag 1 or 0, with the row view and bean. setExistList must be
 * called before any row is drawn, because getView walks that list without a null check. Neither
 * setter notifies the list.
 */
package com.selterex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.MealGoodsBean;
import com.selterex.constant.Config;
import com.selterex.view.RoundAngleImageView;

import java.util.List;

/**********************************餐饮ListView的适配器*************************************************/
public class MealGoodsAdapter extends BaseAdapter {

    private Context _context;//上下文，用于获取LayoutInflater对象
    private List<MealGoodsBean> _goodsList;//所有的数据集合
    /**
     * Must be non-null by the time getView runs; an empty list simply leaves every row's count
     * hidden.
     */
    private List<MealGoodsBean> _existList;//数据库中存在的数据集合
    private IListItemCallBack _iListItemCallBack;//ListView中Item的接口点击事件

    public MealGoodsAdapter(Context context, List<MealGoodsBean> goodsList, IListItemCallBack iListItemCallBack) {
        this._context = context;
        this._goodsList = goodsList;
        this._iListItemCallBack = iListItemCallBack;
    }

    public void setGoodsList(List<MealGoodsBean> _goodsList) {
        this._goodsList = _goodsList;
    }

    /***************************************************************************************************
     *设置适配器中存在的商品集合
     **************************************************************************************************/
    public void setExistList(List<MealGoodsBean> _existList) {
        this._existList = _existList;
    }

    /***************************************************************************************************
     * 获取列表适配器，列表中的数据个数
     **************************************************************************************************/
    @Override
    public int getCount() {
        // A null goods list means zero rows.
        return _goodsList != null ? _goodsList.size() : 0;
    }

    /***************************************************************************************************
     *获取列表中描述的某个Item数据对象
     **************************************************************************************************/
    @Override
    public MealGoodsBean getItem(int position) {
        // Indexes the list directly, so a null list or an out-of-range position throws.
        return _goodsList.get(position);
    }

    /***************************************************************************************************
     * 获取列表中描述的某个Item数据对象的标号
     **************************************************************************************************/
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /***************************************************************************************************
     * 获取列表中描述的某个Item数据对象的View
     **************************************************************************************************/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;//声明ViewHolder，来缓存convertView中的View对象
        //判断Item View复用变量是否为空
        if (convertView == null){
            viewHolder = new ViewHolder();//创建ViewHolder对象
            //根据布局文件创建View对象
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_meal_goods,null);
            //给ViewHolder对象控件对象赋值
            viewHolder.goodsImage = (RoundAngleImageView) convertView.findViewById(R.id.raiv_item_meal_goods_image);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tv_item_meal_goods_info_name);
            viewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_item_meal_goods_info_price);
            viewHolder.goodsResidue = (TextView) convertView.findViewById(R.id.tv_item_meal_goods_info_residue_number);
            viewHolder.goodsIntruduction = (TextView) convertView.findViewById(R.id.tv_item_meal_goods_info_intruduction);
            viewHolder.iv_buy = (ImageView) convertView.findViewById(R.id.iv_item_meal_goods_info_add);
            viewHolder.goodsBuyNum = (TextView) convertView.findViewById(R.id.tv_item_meal_goods_info_sale_num);
            viewHolder.iv_remove = (ImageView)convertView.findViewById(R.id.iv_item_meal_goods_info_remove);
            convertView.setTag(viewHolder); //设置Views标记
        }else {
            //获取缓存的Item View
           viewHolder = (ViewHolder) convertView.getTag();
        }
        //读取数据对象，设置数据到Item View
        final MealGoodsBean _mealGoods = _goodsList.get(position);
        //设置列表ImageView的图片
        viewHolder.goodsImage.setImageResource(R.mipmap.meal_listview_prepare);
        //判断图片集合是否为空，否则加载图片
       if (_mealGoods.getImages() != null){
          // The placeholder is set first so a recycled row does not keep the previous goods'
          // picture while loading. Each type "2" image is then requested into the same view, with
          // Config.SERVER_URL prefixed to its path. With several matching images, the view ends on
          // the last one requested.
          for (int i = 0;i < _mealGoods.getImages().size();i++) {
              // Calls equals on getType(), so every image entry needs a non-null type.
              if (_mealGoods.getImages().get(i).getType().equals("2")){//type为2表示商品中的图片
                 ImageLoader.getInstance().displayImage(Config.SERVER_URL + _mealGoods.getImages().get(i).getImageUrl(), viewHolder.goodsImage);
              }
          }
       }
        viewHolder.goodsName.setText(_mealGoods.getGoodsName());
        // The price string is shown as stored, with no parsing or formatting.
        viewHolder.goodsPrice.setText("¥"+_mealGoods.getShopPrice());
        // Concatenating with "" turns the count into text; an int passed straight to setText would
        // be read as a string resource id.
        viewHolder.goodsResidue.setText(_mealGoods.getSurplus()+"");
        viewHolder.goodsIntruduction.setText(_mealGoods.getGoodsBrief());
        // The minus button and count are reset to hidden and "0" before the search below, because
        // a recycled row may still show another goods' count.
        viewHolder.iv_remove.setVisibility(View.INVISIBLE);//设置删除按钮不可见
        viewHolder.goodsBuyNum.setVisibility(View.INVISIBLE);//设置数量选择器不可见
        viewHolder.goodsBuyNum.setText("0");//设置选择的数量为0
        //遍历从获取的数据库中存在的商品集合
        for (int i = 0 ; i < _existList.size() ; i ++){
            //如果商品id存在，则显示购买的数量以及将删除按钮设置为可见
            if (_existList.get(i).getGoodsId().equals(_mealGoods.getGoodsId())){
                // Goods ids are compared with equals and the first match wins. For example, if the
                // exist list holds this id with a buy count of 2, the row shows "2" and the minus
                // button.
                viewHolder.iv_remove.setVisibility(View.VISIBLE);//设置删除按钮为可见
                viewHolder.goodsBuyNum.setVisibility(View.VISIBLE);//设置购买数量为可见
                viewHolder.goodsBuyNum.setText(_existList.get(i).getGoodsBuyNumer()+"");
                break;
            }
        }
        //设置购买图片的点击事件
        final View mConvertView = convertView;
        // Listeners are replaced on every bind so clicks report the bean for this row and not the
        // one from a recycled view.
        viewHolder.iv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Flag 1 is sent for the buy button.
               _iListItemCallBack.onItemClicked(1,mConvertView,_mealGoods);
            }
        });
        //设置减按钮点击事件
        viewHolder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 is sent for the minus button, which is only visible when the goods is in
                // the exist list.
                _iListItemCallBack.onItemClicked(0,mConvertView,_mealGoods);
            }
        });

        return convertView;
    }

    /*******************************************************************************************************
     * 缓存的ListView中Item View中的View对象。这样可以避免每次系统回调getView()方法的时候都需要重新   *
     * 获取一遍该Item的Layout里的组件。                                                  *
     *******************************************************************************************************/
    static class ViewHolder{
        private RoundAngleImageView goodsImage;//商品图片
        private TextView goodsName;//商品名称
        private TextView goodsPrice;//商品价格
        private TextView goodsResidue;//商品库存
        private TextView goodsIntruduction;//商品详情
        private ImageView iv_buy;//购买按钮
        private TextView goodsBuyNum;//购买的数量
        private ImageView iv_remove;//减按钮对象

    }

    /********************************************************************************************************
     * ListView中Item点击接口
     *******************************************************************************************************/
    public interface IListItemCallBack {
     /**
      * The flag is 1 for buy and 0 for minus; the view is the whole row, not the clicked image.
      */
     void onItemClicked(int _flag, View _view, MealGoodsBean _goodsBean);
    }
}
