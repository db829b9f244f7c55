/*
 * Builds and submits a meal order from the local cart table. The cart is read once from DBManager
 * into _cartList, and every decrease, increase or delete from the list adapter updates both that
 * list and the table before the total is recomputed. Network work goes through
 * MealConfirmPresenter, which answers on _handler: the destination list is fetched on the first
 * tap and then cached, and a returned order number triggers toPay, which clears the cart table and
 * opens the payment screen. The login check runs before any view is set.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.adapter.MealConfirmShopCarAdapter;
import com.selterex.bean.MealGoodsBean;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealConfirmPresenter;
import com.selterex.utils.ArithUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.SelectDestinationFragment;
import com.selterex.widget.CustomTitle;

import java.util.List;
import java.util.Locale;

/**
 * 确认订单界面：核对购物车，选择目的地，填写车厢座位，生成订单后进入支付
 */
public class MealConfirmActivity extends BaseActivity {

    private CustomTitle ct_meal_confirm_title;
    private TextView tv_meal_confirm_train;
    private TextView tv_meal_confirm_destination;
    private EditText et_meal_confirm_carriage;
    private EditText et_meal_confirm_seat;
    private EditText et_meal_confirm_postscript;
    private TextView tv_meal_confirm_edit;
    private ListView lv_meal_confirm_goods;
    private TextView tv_meal_confirm_total_price;
    private Button btn_meal_confirm_submit;

    private MealConfirmPresenter _mealConfirmPresenter;
    private MealConfirmShopCarAdapter _shopCarAdapter;
    /**
     * Loaded from the cart table in initData and kept in step with it by changeCart; toPay still
     * reads it after the table has been cleared.
     */
    private List<MealGoodsBean> _cartList;
    /**
     * Null until the presenter's first destination reply arrives; after that a tap on the
     * destination reuses it instead of asking again.
     */
    private List<String> _destinationList;
    /**
     * Empty means no destination chosen yet; submitOrder refuses to send until a picker selection
     * replaces it.
     */
    private String _endStation = "";
    /**
     * Two-decimal text written by updateTotalPrice and passed unchanged to the payment screen.
     */
    private String _totalPrice = "0.00";
    /**
     * Toggled by the edit label and handed to the adapter through set_deleteFlag.
     */
    private boolean _deleteFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未登录时进入登录界面，本界面关闭
        if (!checkLogin()) {
            // Returning before setContentView matters: initView and the listeners would otherwise
            // run on a screen that is already closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_meal_confirm);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ct_meal_confirm_title = (CustomTitle) findViewById(R.id.ct_meal_confirm_title);
        tv_meal_confirm_train = (TextView) findViewById(R.id.tv_meal_confirm_train);
        tv_meal_confirm_destination = (TextView) findViewById(R.id.tv_meal_confirm_destination);
        et_meal_confirm_carriage = (EditText) findViewById(R.id.et_meal_confirm_carriage);
        et_meal_confirm_seat = (EditText) findViewById(R.id.et_meal_confirm_seat);
        et_meal_confirm_postscript = (EditText) findViewById(R.id.et_meal_confirm_postscript);
        tv_meal_confirm_edit = (TextView) findViewById(R.id.tv_meal_confirm_edit);
        lv_meal_confirm_goods = (ListView) findViewById(R.id.lv_meal_confirm_goods);
        tv_meal_confirm_total_price = (TextView) findViewById(R.id.tv_meal_confirm_total_price);
        btn_meal_confirm_submit = (Button) findViewById(R.id.btn_meal_confirm_submit);
        initBackTitle(ct_meal_confirm_title, "确认订单");
    }

    private void initData() {
        tv_meal_confirm_train.setText("车次：" + SharedPHelper.getValue(this, "userinfo_cxcc")
                + "    发车日期：" + SharedPHelper.getValue(this, "userinfo_cxfcsj"));
        // The same dialog instance is handed to the presenter, and BaseActivity dismisses it on
        // destroy.
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _mealConfirmPresenter = new MealConfirmPresenter(this, getSupportFragmentManager(), _progressDialog);
        _mealConfirmPresenter.set_handler(_handler);

        DBManager _dbManager = DBManager.getInstance(this);
        _cartList = _dbManager.queryAllGoodsBean();
        // The database is closed right after each read or write in this class, so every cart
        // change fetches it again through getInstance.
        _dbManager.closeDB();
        _shopCarAdapter = new MealConfirmShopCarAdapter(this, _cartList, new MealConfirmShopCarAdapter.IListItemCallBack() {
            @Override
            public void onClickedCompleted(int _flag, View _view, int position, MealGoodsBean _mealGoods) {
                changeCart(_flag, _mealGoods);
            }
        });
        lv_meal_confirm_goods.setAdapter(_shopCarAdapter);
        updateTotalPrice();
    }

    private void initListener() {
        tv_meal_confirm_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _deleteFlag = !_deleteFlag;
                tv_meal_confirm_edit.setText(_deleteFlag ? "完成" : "编辑");
                _shopCarAdapter.set_deleteFlag(_deleteFlag);
                _shopCarAdapter.notifyDataSetChanged();
            }
        });
        tv_meal_confirm_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_destinationList != null) {
                    // A cached list opens the picker at once; otherwise the dialog shows and the
                    // picker opens later from _handler when the reply arrives.
                    showDestination();
                } else {
                    _progressDialog.show();
                    _mealConfirmPresenter.getDestination(
                            "trainNumber", SharedPHelper.getValue(MealConfirmActivity.this, "userinfo_cxcc"),
                            "startDate", SharedPHelper.getValue(MealConfirmActivity.this, "userinfo_cxfcsj"));
                }
            }
        });
        btn_meal_confirm_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * 1 减少，2 增加（不超过剩余库存），3 删除；结果写回购物车表
     */
    private void changeCart(int flag, MealGoodsBean bean) {
        // Example with surplus 3: a count of 3 with flag 2 becomes 4, which exceeds the stock, so
        // the toast reports 3 left and nothing is saved; a count of 1 with flag 1 becomes 0, so
        // the row is deleted from both the table and the list instead of being stored as zero.
        DBManager _dbManager = DBManager.getInstance(this);
        int num = bean.getGoodsBuyNumer();
        switch (flag) {
            case 1:
                num--;
                if (num > 0) {
                    bean.setGoodsBuyNumer(num);
                    _dbManager.updateGoodsBeanCount(bean);
                } else {
                    _dbManager.deleteGoodsForId(bean.getGoodsId());
                    _cartList.remove(bean);
                }
                break;
            case 2:
                num++;
                if (num <= bean.getSurplus()) {
                    bean.setGoodsBuyNumer(num);
                    _dbManager.updateGoodsBeanCount(bean);
                } else {
                    Toast.makeText(this, "此商品剩余库存只有" + (num - 1) + "份了!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                _dbManager.deleteGoodsForId(bean.getGoodsId());
                _cartList.remove(bean);
                break;
            default:
                break;
        }
        _dbManager.closeDB();
        // Refreshing the list and the total after every branch keeps the shown sum in line with
        // the table, even when nothing changed.
        _shopCarAdapter.notifyDataSetChanged();
        updateTotalPrice();
    }

    private void updateTotalPrice() {
        double allPrice = 0.0;
        // Sums price times count over the cart; for "12.5" times 2 plus "3" times 1 the loop
        // yields 28.0 and the label shows 28.00. Each price must parse as a double or parseDouble
        // throws.
        for (int i = 0; i < _cartList.size(); i++) {
            allPrice = ArithUtil.add(ArithUtil.mul(Double.parseDouble(_cartList.get(i).getShopPrice()),
                    _cartList.get(i).getGoodsBuyNumer()), allPrice);
        }
        // Locale.US pins the decimal point, so the string passed to the payment screen never takes
        // a comma separator from the device locale.
        _totalPrice = String.format(Locale.US, "%.2f", allPrice);
        tv_meal_confirm_total_price.setText("合计：¥" + _totalPrice);
    }

    private void showDestination() {
        // A new picker is built on each call; the chosen name goes into _endStation, which is what
        // submitOrder checks and sends.
        SelectDestinationFragment _fragment = new SelectDestinationFragment();
        _fragment.set_list(_destinationList);
        _fragment.set_endSelect(new SelectDestinationFragment.EndSelect() {
            @Override
            public void onSelectAfter(String destination) {
                _endStation = destination;
                tv_meal_confirm_destination.setText(destination);
            }
        });
        _fragment.show(getSupportFragmentManager(), "destination");
    }

    private void submitOrder() {
        // Only the cart and the destination are checked; empty carriage, seat and note fields are
        // sent as empty strings.
        if (_cartList.isEmpty()) {
            Toast.makeText(this, "购物车为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (_endStation.equals("")) {
            Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray _goods = new JSONArray();
        for (MealGoodsBean bean : _cartList) {
            // The true argument makes fastjson keep insertion order, so each item's keys serialise
            // in the order they are put.
            JSONObject _item = new JSONObject(true);
            _item.put("goodsId", bean.getGoodsId());
            _item.put("trainGoodsId", bean.getTrainGoodsId());
            _item.put("packageId", bean.getPackageId());
            _item.put("goodsBuyNumer", bean.getGoodsBuyNumer());
            _goods.add(_item);
        }
        String _mobile = SharedPHelper.getValue(this, "userinfo_phone");
        _progressDialog.show();
        // Arguments alternate key and value; the stored phone number is sent both as mobile and as
        // disMobile, and invType is always "0".
        _mealConfirmPresenter.getOrderSn(
                "userId", SharedPHelper.getValue(this, "userinfo_userid"),
                "mobile", _mobile,
                "trainNumber", SharedPHelper.getValue(this, "userinfo_cxcc"),
                "startDate", SharedPHelper.getValue(this, "userinfo_cxfcsj"),
                "goods", _goods.toJSONString(),
                "endStation", _endStation,
                "carriage", et_meal_confirm_carriage.getText().toString().trim(),
                "seatNum", et_meal_confirm_seat.getText().toString().trim(),
                "disMobile", _mobile,
                "invType", "0",
                "postScript", et_meal_confirm_postscript.getText().toString().trim());
    }

    /**
     * 订单已生成：清空购物车，进入支付界面
     */
    private void toPay(String orderSn) {
        // Item names are joined before the cart table is cleared; two goods named A and B give the
        // detail "A,B".
        StringBuilder _detail = new StringBuilder();
        for (int i = 0; i < _cartList.size(); i++) {
            if (i > 0) {
                _detail.append(",");
            }
            _detail.append(_cartList.get(i).getGoodsName());
        }
        DBManager _dbManager = DBManager.getInstance(this);
        _dbManager.cleanAllmealList();
        _dbManager.closeDB();
        Intent _intent = new Intent(this, PayListActivity.class);
        _intent.putExtra("orderSn", orderSn);
        _intent.putExtra("totalPrice", _totalPrice);
        _intent.putExtra("detail", _detail.toString());
        startActivity(_intent);
        // Finishing drops this screen from the back stack, so Back from the payment screen skips
        // the confirmed order.
        finish();
    }

    /**
     * Created on the main thread, so presenter replies run on the UI thread; FLAG_DESTINALTION
     * carries a list of station names and FLAG_ORDER the new order number.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MealConfirmPresenter.FLAG_DESTINALTION:
                    _destinationList = (List<String>) msg.obj;
                    showDestination();
                    break;
                case MealConfirmPresenter.FLAG_ORDER:
                    toPay((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
