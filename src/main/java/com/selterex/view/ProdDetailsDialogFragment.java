/*
 * Bottom-anchored dialog that shows a grid of product spec items, along with thumbnail, price,
 * name, stock, quantity and footer views taken from the layout. onCreateView runs a fixed
 * sequence: it drops the title, inflates the layout, finds every view (initView), builds the spec
 * list and attaches the grid adapter (init), then registers click handlers (setListener). Each
 * step uses fields set by the step before it. The tapped grid cell is kept in focusPosition and
 * pushed to the adapter on every tap. onStart sizes and places the window each time the dialog
 * becomes visible.
 */
package com.selterex.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.adapter.ProdSkuAdapter;
import com.selterex.bean.SkuBean;
import com.selterex.widget.ShowAllGridView;

import java.util.ArrayList;
import java.util.List;

/**
 *  商品规格选择弹出图层
*/
public class ProdDetailsDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * 商品缩略图
     */
    private RoundAngleImageView iv_prod_details_sku_thumbnail;
    /**
     * 关闭按钮
     */
    private ImageView iv_prod_details_sku_close;
    /**
     * 商品单价
     */
    private TextView iv_prod_details_sku_price;
    /**
     * 商品名称
     */
    private TextView iv_prod_details_sku_name;
    /**
     * 商品库存
     */
    private TextView iv_prod_details_sku_stock;
    /**
     * 规格标题
     */
    private TextView tv_prod_details_sku_type;
    /**
     * 订购数量
     */
    private TextView tv_prod_details_sku_count;
    /**
     * sku列表
     */
    private ShowAllGridView gv_prod_details_sku_list;
    /**
     * Spec items for the grid; init assigns a new list here and hands that same list to the
     * adapter.
     */
    private List<SkuBean> skuList;
    private ProdSkuAdapter gridViewAdapter;
    /**
     * Index of the tapped grid cell; -1 means no cell has been chosen, which is the state until
     * the first tap.
     */
    private int focusPosition = -1;
    /**
     * 图层中的数量在增减按钮
     */
    private ImageView iv_prod_details_sku_count_add;
    private ImageView iv_prod_details_sku_count_subtract;
    /**
     * 图层底部的按钮
     */
    private Button btn_prod_details_footer_ordernow;
    private Button btn_prod_details_footer_appendtocart;
    private RelativeLayout rl_prod_details_footer_cart;
    private TextView tv_prod_details_cart_count;
    private TextView tv_prod_details_footer_totalprice;
    private TextView tv_prod_details_footer_privilege;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the window receives this view as its content, because Android rejects
        // window features requested after the content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View _view = inflater.inflate(R.layout.dialog_prod_details_sku, container);
        // Order matters: init and setListener both use views that initView looks up, and the item
        // listener uses the adapter that init creates.
        initView(_view);
        init();
        setListener();
        return _view;
    }

    private void initView(View _view){
        // 缩略图
        iv_prod_details_sku_thumbnail = (RoundAngleImageView) _view.findViewById(R.id.iv_prod_details_sku_thumbnail);
        // 关闭按钮
        iv_prod_details_sku_close = (ImageView) _view.findViewById(R.id.iv_prod_details_sku_close);
        //单价
        iv_prod_details_sku_price = (TextView) _view.findViewById(R.id.iv_prod_details_sku_price);
        // 名称
        iv_prod_details_sku_name = (TextView) _view.findViewById(R.id.iv_prod_details_sku_name);
        // 库存数量显示
        iv_prod_details_sku_stock = (TextView) _view.findViewById(R.id.iv_prod_details_sku_stock);
        //规格标题
        tv_prod_details_sku_type = (TextView) _view.findViewById(R.id.tv_prod_details_sku_type);
        //订购数量
        tv_prod_details_sku_count = (TextView) _view.findViewById(R.id.tv_prod_details_sku_count);
        gv_prod_details_sku_list = (ShowAllGridView) _view.findViewById(R.id.gv_prod_details_sku_list);
        // 订购数量增减按钮
        iv_prod_details_sku_count_add = (ImageView) _view.findViewById(R.id.iv_prod_details_sku_count_add);
        iv_prod_details_sku_count_subtract = (ImageView) _view.findViewById(R.id.iv_prod_details_sku_count_subtract);
        // 底部按钮
        btn_prod_details_footer_ordernow = (Button) _view.findViewById(R.id.btn_prod_details_footer_ordernow);
        btn_prod_details_footer_appendtocart = (Button) _view.findViewById(R.id.btn_prod_details_footer_appendtocart);
        rl_prod_details_footer_cart = (RelativeLayout) _view.findViewById(R.id.rl_prod_details_footer_cart);
        tv_prod_details_cart_count = (TextView) _view.findViewById(R.id.tv_prod_details_cart_count);
        tv_prod_details_footer_totalprice = (TextView) _view.findViewById(R.id.tv_prod_details_footer_totalprice);
        tv_prod_details_footer_privilege = (TextView) _view.findViewById(R.id.tv_prod_details_footer_privilege);
    }

    /**
     * Fills the grid with three fixed specs with ids 001, 002 and 003 and binds them through a
     * ProdSkuAdapter built on the hosting activity.
     */
    private void init(){
        skuList = new ArrayList<>();
        SkuBean _sb = new SkuBean();
        _sb.setSkuId("001");
        _sb.setSkuName("原味");
        SkuBean _sb2 = new SkuBean();
        _sb2.setSkuId("002");
        _sb2.setSkuName("微辣");
        SkuBean _sb3 = new SkuBean();
        _sb3.setSkuId("003");
        _sb3.setSkuName("一点都不辣");
        skuList.add(_sb);
        skuList.add(_sb2);
        skuList.add(_sb3);

        // The adapter gets its list before it is set on the grid, so the grid's first layout
        // already has all three items.
        gridViewAdapter = new ProdSkuAdapter(getActivity());
        gridViewAdapter.setSkuList(skuList);
        gv_prod_details_sku_list.setAdapter(gridViewAdapter);
    }

    private void setListener(){
        // 图层关闭
        iv_prod_details_sku_close.setOnClickListener(this);
        // 底部按钮，立即订购，加入购物车
        btn_prod_details_footer_ordernow.setOnClickListener(this);
        btn_prod_details_footer_appendtocart.setOnClickListener(this);

        iv_prod_details_sku_count_add.setOnClickListener(this);
        iv_prod_details_sku_count_subtract.setOnClickListener(this);
        gv_prod_details_sku_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // A tap stores the cell index, gives it to the adapter, and then
                // notifyDataSetChanged makes the grid rebind every cell. For example, tapping the
                // second cell sets position 1, and all cells are redrawn with 1 as the focus.
                focusPosition = position;
                gridViewAdapter.setFocusPostion(focusPosition);
                gridViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_prod_details_sku_close:// 关闭按钮
                // dismiss on a DialogFragment closes the dialog and also removes the fragment.
                dismiss();
                break;
        }
    }

    @Override
    public void onStart(){
        // Runs on every start, once the dialog window exists, so these window settings are applied
        // again whenever the dialog becomes visible.
        super.onStart();
        // 设置尺寸和底层屏蔽
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Full screen width, with the height kept at the window's own value and gravity at the
        // bottom, so the dialog sits as a sheet along the lower edge.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = getDialog().getWindow().getAttributes().height;
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);
        // Animations come from the dialogstyle style resource; the transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        getDialog().getWindow().setWindowAnimations(R.style.dialogstyle);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSkuList(List<SkuBean> skuList){
        // Replaces the field only; the adapter is not touched here.
        this.skuList = skuList;
    }
}
