/*
 * Shows the signed-in user's orders as a list and lets a tapped order go on to payment. Start-up
 * creates a MenuPresenter that shares this screen's loading dialog and handler, attaches an
 * adapter holding an empty list, and then requests the orders for the stored user id. Results come
 * back through the handler. What 0 replaces the list contents. What 1 opens PayListActivity for
 * the order that the last item click saved in _orderBean, and that click also asked the presenter
 * whetherRePay with the order's add time.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.selterex.R;
import com.selterex.adapter.OrderItemAdapter;
import com.selterex.bean.MealOrderBean;
import com.selterex.bean.MealOrderGoodsBean;
import com.selterex.bean.forparse.OrderParseBean;
import com.selterex.presenter.MenuPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>descrption:订单列表</p>
 */
public class MenuOldActivity extends BaseActivity{
	private ListView lv_menu_activity_menulist;
	private CustomTitle ct_menu_activity_title;
	private FragmentManager _fragmentManager;
	OrderItemAdapter _orderItemAdapter;
	MealOrderBean _orderBean;
	private MenuPresenter _menuPresenter;
	/**
	 * Created during field initialization, so it binds to the looper of the thread that builds the
	 * activity and handles messages there. The presenter receives it through setHandler.
	 */
	Handler _handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// For what 0, msg.obj is cast to OrderParseBean. Its list replaces the adapter's
				// current list instead of being appended to it.
				List<MealOrderBean> _orderItemList=((OrderParseBean) msg.obj).getDataList();
				_orderItemAdapter.setOrderItemList(_orderItemList);
				_orderItemAdapter.notifyDataSetChanged();
				break;
	       // Message 1 relies on _orderBean having been set by the item click that started
	       // the check.
	       case 1:
	    	   Intent _intent=new Intent();
	    	   _intent.setClass(MenuOldActivity.this, PayListActivity.class);
	    	   //添加参数--用于跳转后支付订单
	    	   _intent.putExtra("orderSn", _orderBean.getOrderSn());
	    	   //添加总价膳食价格
	    	   _intent.putExtra("totalPrice", _orderBean.getRealPayAmount());
	    	   
	    	   // The detail is the goods names joined by commas. For example, goods Rice and Soup
	    	   // give "Rice,Soup".
	    	   _intent.putExtra("detail", getGoodsNameDetail(_orderBean.getGoodsList()));
				 startActivity(_intent);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_old);
		//初始化view
		initView();
		//设置监听器
		initListener();
		//初始化数据
		inintData();
	}
	/**
	 * 
	 * <p>title:initView</p>
	 * <p>description:初始化view</p>
	 */
	private void initView() {
		ct_menu_activity_title=(CustomTitle)findViewById(R.id.ct_menu_activity_title);
		lv_menu_activity_menulist=(ListView)findViewById(R.id.lv_menu_activity_menulist);
	}
	/**
	 * 
	 * <p>title:initListener</p>
	 * <p>description:为各个控件添加监听事件</p>
	 */
	private void initListener() {
		ct_menu_activity_title.setLeftButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 
	 * <p>title:inintData</p>
	 * <p>description:初始化数据</p>
	 */
	private void inintData() {
		_fragmentManager=getSupportFragmentManager();
		_progressDialog=ProgressDialogUtils.createLineLoadingDialog(this, "");
		_menuPresenter=new MenuPresenter(this, _fragmentManager, _progressDialog);
		_menuPresenter.setHandler(_handler);
		ct_menu_activity_title.setTitleValue("餐单");
		//适配器的添加
		 _orderItemAdapter=new OrderItemAdapter(this, new OrderItemAdapter.IListItemOnClick() {
//			 判断订单是否已经过期
			@Override
			public void onClick(MealOrderBean _orderItem) {
				// Saved before the check starts so that handler case 1 can read this order's
				// number, amount and goods.
				_orderBean=_orderItem;
				_progressDialog.show();
				_menuPresenter.whetherRePay("addTime", _orderItem.getAddTime());
			}
		});
		 //设置空数组
		   _orderItemAdapter.setOrderItemList(new ArrayList<MealOrderBean>());
		   lv_menu_activity_menulist.setAdapter(_orderItemAdapter);
		   //展示数据
		   _progressDialog.show();
		   // The adapter is already attached with an empty list, so the screen shows no rows until
		   // message 0 arrives.
		   _menuPresenter.getUserOrder("userId", SharedPHelper.getValue(this, "userinfo_userid"));
	}

    /**
     * 拼接手机顶单简介
     * 
     * @param orderGoods 订单
     * @return 以逗号分隔的商品名称
     */
    private String getGoodsNameDetail(List<MealOrderGoodsBean> orderGoods) {
        StringBuffer _stringBuffer = new StringBuffer();
        for (int i = 0; i < orderGoods.size(); i++) {
            _stringBuffer.append(orderGoods.get(i).getGoodsName()).append(",");
        }
        // Removes the trailing comma left by the loop. This needs at least one goods entry in the
        // list.
        _stringBuffer.deleteCharAt(_stringBuffer.length() - 1);
        byte[] btye = _stringBuffer.toString().getBytes();
        String s = "";
        try {
            // Decodes the default-charset bytes again as UTF-8. If that charset is reported
            // unsupported, an empty string is returned.
            s = new String(btye, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
}
