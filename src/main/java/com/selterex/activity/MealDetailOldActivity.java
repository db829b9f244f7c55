/*
 * Shows one meal item handed over in the "goodsBean" intent extra and lets the user change how
 * many of it sit in a cart stored through DBManager. onCreate binds the views, then init fills
 * them from the item and from every cart row, deriving the cart's total count and price. Add and
 * remove clicks write the new quantity to DBManager first and then adjust the on-screen counters.
 * An add also flies an icon toward the cart counter, and only when that flight ends do the cart
 * count and price rise. Between clicks the cart totals exist here only as the text of two
 * TextViews, parsed back on every change, so their text formats must stay as written.
 */
package com.selterex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.MealGoodsBean;
import com.selterex.db.DBManager;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.SharedPHelper;

import java.util.List;

public class MealDetailOldActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_meal_detail_back;
    private ImageView iv_meal_detail_goods_image;
    private TextView tv_meal_detail_goods_name;
    private TextView tv_meal_detail_saled_num;
    private TextView tv_meal_detail_goods_price;
    private ImageView iv_meal_detail_add;
    private ImageView iv_meal_detail_remove;
    private TextView tv_meal_detail_goods_buy_num;
    private WebView wv_meal_detail_goods_desc;
    private TextView tv_meal_detail_shop_car_num;
    private TextView tv_meal_detail_shop_car_price;
    private TextView tv_meal_detail_comfirm;

    private RelativeLayout rl_meal_detail_link_goods;
    private TextView tv_meal_detail_link_name;
    private TextView tv_meal_detail_link_price;
    private TextView tv_meal_detail_link_goods_buy_num;
    private ImageView iv_meal_detail_link_goods_add;
    private ImageView iv_meal_detail_link_goods_remove;

    /**
     * Fetched again on each click and closed right after each read or write, so no handle is held
     * open between events.
     */
    private DBManager _dbManager;
    /**
     * The item from the intent; its buy count is overwritten before each DB update, so this same
     * object is what gets written as the cart row.
     */
    private MealGoodsBean _mealGoods;
    /**
     * Time in milliseconds of the last add click that isTooFast let through; it starts at 0, so
     * the first click always passes.
     */
    private  long lastClickTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail_old);
        // initView must run first because init writes into the views it looks up.
        initView();
        init();
    }
    private void initView(){
        iv_meal_detail_back=(ImageView)findViewById(R.id.iv_meal_detail_back);
        iv_meal_detail_back.setOnClickListener(this);

        iv_meal_detail_goods_image=(ImageView)findViewById(R.id.iv_meal_detail_goods_image);
        tv_meal_detail_goods_name=(TextView)findViewById(R.id.iv_meal_detail_goods_name);
        tv_meal_detail_saled_num=(TextView)findViewById(R.id.tv_meal_detail_saled_num);
        tv_meal_detail_saled_num.setTextColor(Color.RED);
        tv_meal_detail_goods_price=(TextView)findViewById(R.id.tv_meal_detail_goods_price);
        iv_meal_detail_add=(ImageView)findViewById(R.id.iv_meal_detail_buy);
        iv_meal_detail_remove=(ImageView)findViewById(R.id.iv_meal_detail_remove);
        tv_meal_detail_goods_buy_num=(TextView)findViewById(R.id.tv_meal_detail_goods_buy_num);

        // The remove button and quantity stay hidden until init finds this item in the cart or an
        // add click raises its count.
        iv_meal_detail_remove.setVisibility(View.INVISIBLE);
        tv_meal_detail_goods_buy_num.setVisibility(View.INVISIBLE);
        tv_meal_detail_goods_buy_num.setText("0");
        iv_meal_detail_add.setOnClickListener(this);
        iv_meal_detail_remove.setOnClickListener(this);

        wv_meal_detail_goods_desc=(WebView)findViewById(R.id.wv_meal_detail_goods_desc);

        rl_meal_detail_link_goods=(RelativeLayout)findViewById(R.id.rl_meal_detail_link_goods);
        tv_meal_detail_link_name=(TextView)findViewById(R.id.tv_meal_detail_link_name);
        tv_meal_detail_link_price=(TextView)findViewById(R.id.tv_meal_detail_link_price);
        tv_meal_detail_link_goods_buy_num=(TextView)findViewById(R.id.tv_meal_detail_link_goods_buy_num);
        tv_meal_detail_link_goods_buy_num.setText("0");
        iv_meal_detail_link_goods_add=(ImageView)findViewById(R.id.iv_meal_detail_link_add);
        iv_meal_detail_link_goods_remove=(ImageView)findViewById(R.id.iv_meal_detail_link_remove);
        iv_meal_detail_link_goods_add.setOnClickListener(this);
        iv_meal_detail_link_goods_remove.setOnClickListener(this);
        rl_meal_detail_link_goods.setVisibility(View.INVISIBLE);

        tv_meal_detail_shop_car_num=(TextView)findViewById(R.id.tv_meal_detail_shop_car_num);
        tv_meal_detail_shop_car_price=(TextView)findViewById(R.id.tv_meal_detail_shop_car_price);
        tv_meal_detail_shop_car_price.setVisibility(View.INVISIBLE);
        tv_meal_detail_shop_car_num.setVisibility(View.INVISIBLE);
        // The totals start as "0" and "0.0" without the currency sign; later parsing drops the
        // first character, turning "0.0" into ".0", which still parses as 0.0.
        tv_meal_detail_shop_car_num.setText("0");
        tv_meal_detail_shop_car_price.setText("0.0");
        tv_meal_detail_comfirm=(TextView)findViewById(R.id.tv_meal_detail_comfirm);
        tv_meal_detail_comfirm.setOnClickListener(this);
    }

    private void init(){
        _dbManager=DBManager.getInstance(this);

        _mealGoods=(MealGoodsBean) getIntent().getSerializableExtra("goodsBean");

        // Each image whose type is "1" is sent to the same view, so with several matches they all
        // target one ImageView.
        for(int i=0;i<_mealGoods.getImages().size();i++){
            if(_mealGoods.getImages().get(i).getType().equals("1")){
                ImageLoader.getInstance().displayImage(_mealGoods.getImages().get(i).getImageUrl(),iv_meal_detail_goods_image);
            }
        }
        tv_meal_detail_goods_name.setText(_mealGoods.getGoodsName());
        tv_meal_detail_saled_num.setText(_mealGoods.getSoldNum()+"");

        // Prefixed with the yen/yuan sign; the cart total uses the same prefix, which the parsing
        // code strips off.
        tv_meal_detail_goods_price.setText("\u00A5"+_mealGoods.getShopPrice());

        // The DB is closed straight after this read, since the list is all init needs from it.
        List<MealGoodsBean> _existList=_dbManager.queryAllGoodsBean();
        _dbManager.closeDB();
        int shopNum=0;
        double allPrice=0;
        // Sums over every cart row, not just this item: rows of 12.5×2 and 8×1 give shopNum 3 and
        // allPrice 33.0, with ArithUtil doing the product and sum.
        for(int i=0;i< _existList.size();i++){
            shopNum+= _existList.get(i).getGoodsBuyNumer();
            double price=Double.parseDouble(_existList.get(i).getShopPrice());
            int num=_existList.get(i).getGoodsBuyNumer();
            allPrice=ArithUtil.add(allPrice, ArithUtil.mul(price, num));

            // A row matching this item's goods id sets the shown quantity and reveals the remove
            // button.
            if(_existList.get(i).getGoodsId().equals(_mealGoods.getGoodsId())) {
                tv_meal_detail_goods_buy_num.setText(_existList.get(i).getGoodsBuyNumer()+"");
                tv_meal_detail_goods_buy_num.setVisibility(View.VISIBLE);
                iv_meal_detail_remove.setVisibility(View.VISIBLE);
            }
        }

        // JavaScript and zoom are on and file access is off for the description page.
        WebSettings _webSetting=wv_meal_detail_goods_desc.getSettings();
        _webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        _webSetting.setUseWideViewPort(true);
        _webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        _webSetting.setJavaScriptEnabled(true);
        _webSetting.setAllowFileAccess(false);
        _webSetting.setBuiltInZoomControls(true);
        _webSetting.setSupportZoom(true);
        // The page address is a fixed base with the item's description link appended.
        wv_meal_detail_goods_desc.loadUrl("http://app.mealshop.example/"+_mealGoods.getDescLink());
        // Zero totals leave both counters hidden as initView set them.
        if(shopNum!=0){
            tv_meal_detail_shop_car_num.setText(""+shopNum);
            tv_meal_detail_shop_car_num.setVisibility(View.VISIBLE);
        }
        if(allPrice!=0){
            tv_meal_detail_shop_car_price.setText("\u00A5"+allPrice);
            tv_meal_detail_shop_car_price.setVisibility(View.VISIBLE);
        }
    }
    /*
动画层
*/
    private ViewGroup createAnimLayout() {
        // Builds a full-window transparent layer on the decor view so the flying icon can be
        // placed by margins equal to window coordinates; each call adds a new layer, which setAnim
        // removes once its animation ends.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // Every layer created gets this same fixed id.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Starts the flight from img's window position using a fresh icon, so the real button stays in
     * place; goodsPrice is added to the cart total when the flight ends.
     */
    public void setAimation(ImageView img,final String goodsPrice) {
        int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        img.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
        final ImageView buyImg = new ImageView(this);// buyImg是动画的图片
        buyImg.setImageResource(R.mipmap.item_btn_add);// 设置buyImg的图片
        setAnim(buyImg, start_location,goodsPrice);// 开始执行动画
    }

    // 设置动画图片的起始位置
    private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
        // Margins place the view at the given window coordinates because the layer matches its
        // parent from the top-left corner.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;// 设置buyImg动画开始的X坐标
        lp.topMargin = y;// 设置buyImg动画开始的Y坐标
        view.setLayoutParams(lp);

        return view;
    }

    private void setAnim(final ImageView buyImg, int[] start_location,final String goodsPrice) {
        final ViewGroup anim_mask_layout = createAnimLayout();
        // The icon is added first; setting its layout params afterwards in addViewToAnimLayout
        // moves it to the start point.
        anim_mask_layout.addView(buyImg);//把动画小浮层添加到动画层，可以理解为把动画图片加入播放器
        final View view = addViewToAnimLayout(anim_mask_layout, buyImg,start_location);
        int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
        // Only the Y of the cart counter's position is used as the target.
        tv_meal_detail_shop_car_num.getLocationInWindow(end_location);// 购物车数量的位置

        //购物车在屏幕上的向左移动的大小
        int endX = 0 - start_location[0] + 45;
        //购物车在屏幕上的向下移动的大小
        int endY = end_location[1] - start_location[1];
        // X always ends 45 pixels from the window's left edge and Y drops to the counter's row:
        // from (600, 300) with the counter at y 1800, endX is -555 and endY 1500.
        TranslateAnimation _translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        // Linear horizontal plus accelerating vertical motion traces a curve instead of a straight
        // line.
        _translateAnimationX.setInterpolator(new LinearInterpolator());
        _translateAnimationX.setRepeatCount(0);//动画重复执行的次数
        _translateAnimationX.setFillAfter(true);
        TranslateAnimation _translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        _translateAnimationY.setInterpolator(new AccelerateInterpolator());
        _translateAnimationY.setRepeatCount(0);//动画重复执行的次数
        _translateAnimationY.setFillAfter(true);

        // Passing false lets each child keep its own interpolator instead of sharing one.
        AnimationSet _animSet = new AnimationSet(false);
        _animSet.setFillAfter(false);
        _animSet.addAnimation(_translateAnimationX);
        _animSet.addAnimation(_translateAnimationY);
        // Set on the set, the 400 ms applies to both children.
        _animSet.setDuration(400);// 动画的执行时间
        // The listener is attached just after this call; it still fires, because the animation
        // only begins when the next frame is drawn.
        view.startAnimation(_animSet);
        // 动画监听事件
        _animSet.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                buyImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at once, since the layer itself is only removed by the posted runnable.
                buyImg.setVisibility(View.INVISIBLE);
                // The layer is taken off after this draw pass, which still walks the decor view.
                anim_mask_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) anim_mask_layout.getParent()).removeView(anim_mask_layout);
                    }
                });

                // The cart count grows by one only here, 400 ms after onClick already wrote the
                // DB.
                tv_meal_detail_shop_car_num.setText(""+
                        (Integer.parseInt(tv_meal_detail_shop_car_num.getText().toString())+1));

                // Drops the leading currency sign before parsing; the initial "0.0" becomes ".0",
                // i.e. 0.0.
                double allPrice=Double.parseDouble(tv_meal_detail_shop_car_price.getText().toString().substring(1,tv_meal_detail_shop_car_price.getText().toString().length()));
                // For example, a total of ¥33.0 plus a price of 12.5 shows ¥45.5.
                allPrice=ArithUtil.add(allPrice, Double.parseDouble(goodsPrice));
                tv_meal_detail_shop_car_price.setText("\u00A5"+allPrice);
                // Reveals the counters that stay hidden while the cart is empty.
                if(allPrice!=0){
                    tv_meal_detail_shop_car_price.setVisibility(View.VISIBLE);
                }
                if(!tv_meal_detail_shop_car_num.getText().toString().equals("0")){
                    tv_meal_detail_shop_car_num.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private boolean isTooFast()
    {
        // Reports a click within 500 ms of the last accepted one; rejected clicks leave
        // lastClickTime alone, so after an accepted click at 1000 ms, one at 1300 is rejected and
        // one at 1600 passes. A zero or negative gap counts as not too fast and resets the mark.
        boolean bResult = false;
        long time = System.currentTimeMillis();
        long timeD = time - this.lastClickTime;
        if(0l<timeD && timeD<500)
        {
            bResult = true;
        }
        else
        {
            this.lastClickTime = time;
        }
        return bResult;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_meal_detail_remove:
                // The new quantity is the shown one minus one; the remove button is visible only
                // while the shown quantity is above zero.
                int mGoodsBuyNum = Integer.parseInt(tv_meal_detail_goods_buy_num.getText().toString());
                mGoodsBuyNum--;
                if (mGoodsBuyNum > 0) {
                    tv_meal_detail_goods_buy_num.setVisibility(View.VISIBLE);
                    iv_meal_detail_remove.setVisibility(View.VISIBLE);
                } else {
                    tv_meal_detail_goods_buy_num.setVisibility(View.INVISIBLE);
                    iv_meal_detail_remove.setVisibility(View.INVISIBLE);
                }
                _dbManager=DBManager.getInstance(this);
                // A quantity still above zero updates the row; reaching zero deletes the row by
                // goods id instead of storing 0.
                if (mGoodsBuyNum > 0) {
                    _mealGoods.setGoodsBuyNumer(mGoodsBuyNum);
                    _dbManager.updateGoodsBeanCount(_mealGoods);
                } else {
                    _dbManager.deleteGoodsForId(_mealGoods.getGoodsId());
                }
                _dbManager.closeDB();

                // Both counters drop by one at once; the item's quantity is reparsed from its
                // text, so it ends equal to mGoodsBuyNum.
                tv_meal_detail_shop_car_num.setText("" + (Integer.parseInt(tv_meal_detail_shop_car_num.getText().toString()) - 1));
                tv_meal_detail_goods_buy_num.setText("" + (Integer.parseInt(tv_meal_detail_goods_buy_num.getText().toString()) - 1));

                // Strips the currency sign and subtracts one unit price through ArithUtil: ¥45.5
                // minus 12.5 shows ¥33.0.
                double shopAllPrice = Double.parseDouble(tv_meal_detail_shop_car_price.getText().toString().substring(1, tv_meal_detail_shop_car_price.getText().toString().length()));
                shopAllPrice = ArithUtil.add(shopAllPrice, -Double.parseDouble(_mealGoods.getShopPrice()));
                tv_meal_detail_shop_car_price.setText("\u00A5" + shopAllPrice);

                // Only an exact zero total hides the price.
                if (shopAllPrice == 0) {
                    tv_meal_detail_shop_car_price.setVisibility(View.INVISIBLE);
                }
                if (tv_meal_detail_shop_car_num.getText().toString().equals("0")) {
                    tv_meal_detail_shop_car_num.setVisibility(View.INVISIBLE);
                }
                // The linked-goods row is hidden once this item leaves the cart.
                if (mGoodsBuyNum == 0) {
                    rl_meal_detail_link_goods.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_meal_detail_buy:
                // Only the add button is rate-limited; a throttled click does nothing at all.
                if (!this.isTooFast()) {
                    int _goods_Num = Integer.parseInt(tv_meal_detail_goods_buy_num.getText().toString());
                    _goods_Num++;
                    // Stock check: with surplus 3 and 3 already chosen, 4 exceeds it, so the toast
                    // reports 3 left and nothing changes.
                    boolean bResult = _goods_Num <= _mealGoods.getSurplus();
                    if (!bResult) {
                        //如果不符合条件，退出事件传播
                        Toast.makeText(this,"此商品剩余库存只有"+(_goods_Num-1)+"份了!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (_goods_Num > 0) {
                        tv_meal_detail_goods_buy_num.setVisibility(View.VISIBLE);
                        iv_meal_detail_remove.setVisibility(View.VISIBLE);
                    } else {
                        tv_meal_detail_goods_buy_num.setVisibility(View.INVISIBLE);
                        iv_meal_detail_remove.setVisibility(View.INVISIBLE);
                    }
                    // The bean takes the new count and is written to the DB before any view or
                    // animation changes.
                    _mealGoods.setGoodsBuyNumer(_goods_Num);
                    _dbManager=DBManager.getInstance(this);
                    _dbManager.updateGoodsBeanCount(_mealGoods);
                    _dbManager.closeDB();

                    // The item's count rises at once, while the cart totals wait for the animation
                    // to end.
                    tv_meal_detail_goods_buy_num.setText(("" + (Integer.parseInt(tv_meal_detail_goods_buy_num.getText().toString()) + 1)));
                    // The price travels as a string and is parsed again when the flight ends.
                    setAimation(iv_meal_detail_add, _mealGoods.getShopPrice() + "");

                }
                break;
            case R.id.tv_meal_detail_comfirm:
                Intent intent = new Intent();
                // A stored user id equal to the empty string sends the user to LoginActivity; any
                // other value opens MealConfirmActivity, in both cases with no extras.
                if(SharedPHelper.getValue(this,"userinfo_userid").equals("")) {
                    intent.setClass(this, LoginActivity.class);
                }else{
                    intent.setClass(this, MealConfirmActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.iv_meal_detail_back:
                // Nothing needs saving here, since each quantity change has already been written
                // to the DB.
                finish();
                break;
            default:break;
        }
    }
}
