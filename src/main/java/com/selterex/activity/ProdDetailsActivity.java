/*
 * Shows a product details screen: a title bar with a back button, an auto-rotating image carousel
 * with a dot indicator, price and name text, a parameters list and footer cart buttons. onCreate
 * binds the views, then builds the loading dialog and presenter and gives the presenter this
 * activity's handler, then attaches click listeners; setListener must come after findView because
 * it calls methods on the bound views. A message with what 0 on the handler fills the carousel
 * from prodShowImgList and appends one image per URL in paramImgList to the body. Tapping the SKU
 * row opens a selection dialog fragment.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.adapter.ProdDetailsImageAdapter;
import com.selterex.presenter.ProdDetailsPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.view.ProdDetailsDialogFragment;
import com.selterex.widget.CircleFlowIndicator;
import com.selterex.widget.CustomTitle;
import com.selterex.widget.ViewFlow;

import java.util.ArrayList;

public class ProdDetailsActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitle customTitle;
    /**
     * URLs of the carousel images; when the list is empty the handler shows a default banner
     * instead of an adapter.
     */
    private ArrayList<String> prodShowImgList = new ArrayList<String>();
    /**
     * URLs of the parameter images; each one becomes an ImageView appended to the body layout when
     * the handler receives what 0.
     */
    private ArrayList<String> paramImgList = new ArrayList<String>();

    private LinearLayout ll_prod_details_body;
    private ViewFlow vf_prod_details_display;
    private CircleFlowIndicator cfind_prod_details_display;
    private ListView lv_prod_details_parameters;


    private TextView tv_prod_details_price;
    private TextView tv_prod_details_privilege;
    private TextView tv_prod_details_spuname;
    private TextView tv_prod_details_selectsku;
    private RelativeLayout rl_prod_details_selectsku;

    private Button btn_prod_details_footer_ordernow;
    private Button btn_prod_details_footer_appendtocart;
    private ImageView img_prod_details_cart;
    private TextView tv_prod_details_cart;
    private RelativeLayout rl_prod_details_footer_cart;

    //product-details-model
    private ProdDetailsPresenter _prodDetailsPres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        findView();
        init();
        setListener();
    }

    /**
     * 绑定控件
     */
    private void findView() {
        customTitle = (CustomTitle) findViewById(R.id.custom_title);
        customTitle.setTitleValue("商品详情");
        customTitle.showLeftButton();
        customTitle.getLeftBtn().setImageResource(R.mipmap.title_common_back);

        ll_prod_details_body = (LinearLayout) findViewById(R.id.ll_prod_details_body);
        vf_prod_details_display = (ViewFlow) findViewById(R.id.vf_prod_details_display);
        cfind_prod_details_display = (CircleFlowIndicator) findViewById(R.id.cfind_prod_details_display);
        vf_prod_details_display = (ViewFlow) findViewById(R.id.vf_prod_details_display);
        cfind_prod_details_display = (CircleFlowIndicator) findViewById(R.id.cfind_prod_details_display);
        tv_prod_details_price = (TextView) findViewById(R.id.tv_prod_details_price);
        tv_prod_details_privilege = (TextView) findViewById(R.id.tv_prod_details_privilege);
        tv_prod_details_spuname = (TextView) findViewById(R.id.tv_prod_details_spuname);
        tv_prod_details_selectsku = (TextView) findViewById(R.id.tv_prod_details_selectsku);
        rl_prod_details_selectsku = (RelativeLayout) findViewById(R.id.rl_prod_details_selectsku);
        lv_prod_details_parameters = (ListView) findViewById(R.id.lv_prod_details_parameters);

        btn_prod_details_footer_ordernow = (Button) findViewById(R.id.btn_prod_details_footer_ordernow);
        btn_prod_details_footer_appendtocart = (Button) findViewById(R.id.btn_prod_details_footer_appendtocart);

        img_prod_details_cart = (ImageView) findViewById(R.id.img_prod_details_cart);
        tv_prod_details_cart = (TextView) findViewById(R.id.tv_prod_details_cart_count);
        rl_prod_details_footer_cart = (RelativeLayout) findViewById(R.id.rl_prod_details_footer_cart);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // _progressDialog is inherited from BaseActivity; it has to exist before the presenter
        // because the presenter takes it in its constructor.
        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(ProdDetailsActivity.this, "");
        _prodDetailsPres = new ProdDetailsPresenter(ProdDetailsActivity.this, _progressDialog);
        _prodDetailsPres.setHandler(_handler);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        rl_prod_details_selectsku.setOnClickListener(this);
        // Both listeners go to onClick, which tells them apart by view id.
        customTitle.getLeftBtn().setOnClickListener(this);
    }

    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the activity, normally the main thread; this is what lets handleMessage change
     * views directly.
     */
    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is acted on; any other value falls through the switch and is ignored.
            switch (msg.what) {
                case 0:
                    //设置图片轮播
                    if (prodShowImgList.size() != 0) {
                        // Timing, start position and side buffer go straight to the ViewFlow
                        // widget: a time span of 4500, a starting selection of 4000, and a side
                        // buffer equal to the image count, for example 3 when three URLs are
                        // present.
                        vf_prod_details_display.setFlowIndicator(cfind_prod_details_display);
                        vf_prod_details_display.setTimeSpan(4500);
                        vf_prod_details_display.setSelection(4000);
                        ProdDetailsImageAdapter adapter = new ProdDetailsImageAdapter(ProdDetailsActivity.this, prodShowImgList);
                        vf_prod_details_display.setAdapter(adapter);
                        vf_prod_details_display.setmSideBuffer(prodShowImgList.size());
                    } else {
                        // With no images the carousel gets no adapter and only shows the default
                        // banner.
                        vf_prod_details_display.setBackgroundResource(R.mipmap.banner_default);
                    }

                    //加载参数介绍图
                    addParamsImg();
                    break;
            }

        }

        ;
    };

    //动态加载参数介绍图
    private void addParamsImg() {
        // A single LayoutParams instance is shared by every added image: full width, with height
        // taken from the loaded image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int _lenght = paramImgList.size();
        for (int i = 0; i < _lenght; i++) {
            ImageView _imageView = new ImageView(ProdDetailsActivity.this);
            _imageView.setLayoutParams(params);
            // ImageLoader fills the view asynchronously; the view is added at once and shows the
            // picture once loading finishes. Each call appends new views, because nothing here
            // removes earlier ones.
            ImageLoader.getInstance().displayImage(paramImgList.get(i).toString(), _imageView);
            ll_prod_details_body.addView(_imageView);
        }
    }

    ;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_prod_details_selectsku:
                // A new fragment is created on every tap and shown with the tag
                // "ProdDetailsDialog" through the platform fragment manager rather than the
                // support one.
                ProdDetailsDialogFragment mProdDetailsDialogFragment = new ProdDetailsDialogFragment();
                mProdDetailsDialogFragment.show(getFragmentManager(), "ProdDetailsDialog");
                break;
            // This id is matched for the title's left button, whose listener is set in
            // setListener, so this branch closes the screen.
            case R.id.btn_title_left_btn:
                finish();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 together with result code 1 is acted on; any other pair is ignored.
        if (requestCode == 1 && resultCode == 1) {
            String _str = data.getStringExtra("position");
            Integer.parseInt(_str);
        }
    }
}
