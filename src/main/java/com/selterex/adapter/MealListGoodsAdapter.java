/*
 * Shows the meal goods grid, one cell per bean. Each cell has a picture, name, description, price
 * and remaining count, plus a cart icon that depends on whether stock remains. A quantity panel
 * appears for goods found in the exist list. If no exist list was set, the first getView loads it
 * from the database through DBManager and keeps it for later calls. A cart icon click goes to
 * OnItemClickListener with the cell view, position and bean. A click anywhere on the cell goes to
 * OnConvertViewClickListener with the bean alone. The setters do not notify the list.
 */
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

/**********************************餐饮ListView的适配器*************************************************/
public class MealListGoodsAdapter extends BaseAdapter {

    private Context _context;//上下文，用于获取LayoutInflater对象
    private List<MealGoodsBean> _goodsList;//所有的数据集合
    /**
     * Null until set or until getView loads it from the database; once loaded it is reused and
     * never queried again.
     */
    private List<MealGoodsBean> _existList;//数据库中存在的数据集合
    private OnItemClickListener onItemClickLisener;//ListView中Item的接口点击事件
    private OnConvertViewClickListener onConvertViewClickListener;

    /**
     * Read at bind time, so it only reaches rows bound after it is set.
     */
    public void setOnConvertViewClickListener(OnConvertViewClickListener onConvertViewClickListener) {
        this.onConvertViewClickListener = onConvertViewClickListener;
    }

    public MealListGoodsAdapter(Context context) {
        this._context = context;

    }

    public void setOnItemClickLisener(OnItemClickListener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    public void setGoodsList(List<MealGoodsBean> _goodsList) {
        this._goodsList = _goodsList;
    }

    /***************************************************************************************************
     *获取适配器中存在的商品集合
     **************************************************************************************************/
    public List<MealGoodsBean> getExistList() {
        // Returns the stored reference itself, which may be null before the first row is drawn.
        return _existList;
    }

    public void setExistList(List<MealGoodsBean> _existList) {
        this._existList = _existList;
    }

    /***************************************************************************************************
     * 获取列表适配器，列表中的数据个数
     **************************************************************************************************/
    @Override
    public int getCount() {
        return _goodsList == null ? 0 : _goodsList.size();
    }

    /***************************************************************************************************
     *获取列表中描述的某个Item数据对象
     **************************************************************************************************/
    @Override
    public Object getItem(int position) {
        // No row object is exposed here; callers get the bean through the click callbacks.
        return null;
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
        if (convertView == null) {
            viewHolder = new ViewHolder();//创建ViewHolder对象
            //根据布局文件创建View对象
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_grid_meal, null);
            //给ViewHolder对象控件对象赋值
            viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_item_grid_meal_image);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_name);
            viewHolder.goodsIntroduction = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_introduction);
            viewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_price);
            viewHolder.buy_img = (ImageView) convertView.findViewById(R.id.iv_item_grid_meal_shop_car_buy);
            viewHolder.rl_hqp = (RelativeLayout) convertView.findViewById(R.id.rl_item_grid_meal_shop_car_hqp);
            viewHolder.buy_num = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_shop_car_buy_num);
            viewHolder.goodsResidue = (TextView) convertView.findViewById(R.id.tv_item_grid_meal_residue);
            convertView.setTag(viewHolder); //设置Views标记
        } else {
            //获取缓存的Item View
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //读取数据对象，设置数据到Item View
        final MealGoodsBean _mealGoods = _goodsList.get(position);
        // getImages is used without a null check, so every bean needs a non-null image list. Each
        // type "2" image is requested in turn, and the last one requested stays in the view; with
        // none, the view is cleared of a recycled row's picture.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.goodsImage);
        viewHolder.goodsImage.setImageDrawable(null);
        for(int i = 0 ; i < _mealGoods.getImages().size() ; i ++){
           if(_mealGoods.getImages().get(i).getType().equals("2")){
               ImageLoader.getInstance().displayImage(_mealGoods.getImages().get(i).getImageUrl(),viewHolder.goodsImage);
           }
        }
        viewHolder.goodsName.setText(_mealGoods.getGoodsName());
        viewHolder.goodsIntroduction.setText(_mealGoods.getGoodsBrief());
        viewHolder.goodsPrice.setText("¥" + _mealGoods.getShopPrice());
        // The remaining count is wrapped in the text template; for example, a surplus of 5 shows
        // "剩余5份".
        viewHolder.goodsResidue.setText("剩余"+_mealGoods.getSurplus()+"份");
        // A surplus of 0 only changes the icon; the buy listener below is attached either way.
        if (_mealGoods.getSurplus() == 0){
            viewHolder.buy_img.setImageResource(R.mipmap.icon_shop_car_no);
        }else {
            viewHolder.buy_img.setImageResource(R.mipmap.icon_shop_car_have);
        }
        //遍历从获取的数据库中存在的商品集合
        if (_existList == null) {
            // The database is opened, read and closed within this single call. Because the result
            // is stored in the field, the query runs again only if setExistList(null) is called.
            DBManager _dbManager = DBManager.getInstance(_context);
            _existList = _dbManager.queryAllGoodsBean();
            _dbManager.closeDB();
        }
        if (_existList.size() != 0) {//如果存在商品
            // Each entry that does not match hides the panel and writes "0"; a match then shows
            // the panel with its count and stops. For example, with exist entries B(3) and A(1),
            // the row for A is hidden after B, then shown with "1".
            for (int i = 0; i < _existList.size(); i++) {
                //如果商品id存在，则显示购买的数量以及将删除按钮设置为可见
                if (_existList.get(i).getGoodsId().equals(_mealGoods.getGoodsId())) {
                    viewHolder.rl_hqp.setVisibility(View.VISIBLE);//设置删除按钮为可见
                    viewHolder.buy_num.setText("" + _existList.get(i).getGoodsBuyNumer());
                    break;
                }else {
                    viewHolder.rl_hqp.setVisibility(View.INVISIBLE);
                    viewHolder.buy_num.setText("0");
                }
            }
        }else {
            // An empty exist list hides the panel, since a recycled cell may still show another
            // goods' count.
            viewHolder.rl_hqp.setVisibility(View.INVISIBLE);
            viewHolder.buy_num.setText("0");
        }
        //设置购买图片的点击事件
        if (onItemClickLisener != null) {
            // Final copy so the listener can report the cell view.
            final View view = convertView;
            viewHolder.buy_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLisener.onItemClicked(view, position, _mealGoods);
                }
            });
        }
      // A listener on the whole cell; a tap on the cart icon goes to that icon's listener instead.
      if (onConvertViewClickListener != null) {
          convertView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onConvertViewClickListener.onItemClicked(_mealGoods);
              }
          });
      }
        return convertView;
    }

    /*******************************************************************************************************
     * 缓存的ListView中Item View中的View对象。这样可以避免每次系统回调getView()方法的时候都需要重新   *
     * 获取一遍该Item的Layout里的组件。                                                  *
     *******************************************************************************************************/
    public class ViewHolder {
        ImageView goodsImage;//商品图片
        TextView goodsName;//商品名称
        TextView goodsPrice;//商品价格
        TextView goodsResidue;//商品库存
        TextView goodsIntroduction;//商品详情
        ImageView buy_img;//购买按钮
        TextView buy_num;//购买的数量
        /**
         * The panel holding the buy count, toggled by the exist list search.
         */
        RelativeLayout rl_hqp;//减按钮对象

    }

    /********************************************************************************************************
     * ListView中Item点击接口
     *******************************************************************************************************/
    public interface OnItemClickListener {
        /**
         * The view is the whole cell and the position is the index in the goods list.
         */
        void onItemClicked(View view, int position, MealGoodsBean _goodsBean);
    }

    public interface OnConvertViewClickListener {
        void onItemClicked(MealGoodsBean _goodsBean);
    }
}
