/*
 * Shows the user's profile and lets them edit the avatar, nickname, sex and region. onCreate wires
 * up the views, builds an AccountPresenter around a loading dialog and MyHandler, and requests the
 * personal info; FLAG_PERSONALINFO then fills the form and replaces Config.user. Tapping the
 * avatar opens a picture picker with mCropParams, and every activity result is forwarded to
 * CropHelper; onPhotoCropped base64-encodes the cropped image and uploads it. Save sends the form
 * fields to the presenter, and FLAG_UPLOAD_PERSONALINFO closes the screen. The region is kept in
 * three name fields, which the info load or AreaSelectDialog sets.
 */
package com.selterex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.presenter.AccountPresenter;
import com.selterex.utils.BitmapUtil;
import com.selterex.utils.PhotoUtil;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.AreaSelectDialog;
import com.selterex.widget.CircleImageView;
import com.selterex.widget.CustomTitle;

import java.io.FileNotFoundException;
import java.io.InputStream;

import library.CropHandler;
import library.CropHelper;
import library.CropParams;

/**
 * 个人信息界面
 */
public class MineInfoActivity extends BaseActivity implements View.OnClickListener,
        CropHandler {
    private CustomTitle ct_title;
    private CircleImageView iv_mine_info_head_photo;
    private CheckBox cb_mine_info_sex_male;
    private CheckBox cb_mine_info_sex_female;
    private EditText et_mine_info_nickname;
    private TextView tv_mine_info_phone;
    private TextView tv_mine_info_address;
    private RelativeLayout rl_mine_info_address;
    private Button btn_pay_save;

    private AccountPresenter mAccountPresenter;
    private MyHandler _hander;
    private Bitmap headBitmap;
    /**
     * provinceName, cityName and areaName stay null until the info load or a dialog choice sets
     * them. The info load turns missing server values into "".
     */
    private String provinceName;
    private String cityName;
    private String areaName;
    private Dialog mProgressDialog;

    /**
     * One instance serves the picture picker, getCropParams and onDestroy, which clears the cached
     * file at its uri.
     */
    private CropParams mCropParams = new CropParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        ct_title = (CustomTitle) findViewById(R.id.ct_title);
        // The back button is made visible; its click handler is set in setListener and closes the
        // screen.
        ct_title.getLeftBtn().setVisibility(View.VISIBLE);
        iv_mine_info_head_photo = (CircleImageView) findViewById(R.id.iv_mine_info_head_photo);
        cb_mine_info_sex_male = (CheckBox) findViewById(R.id.cb_mine_info_sex_male);
        cb_mine_info_sex_female = (CheckBox) findViewById(R.id.cb_mine_info_sex_female);
        et_mine_info_nickname = (EditText) findViewById(R.id.et_mine_info_nickname);
        tv_mine_info_phone = (TextView) findViewById(R.id.tv_mine_info_phone);
        tv_mine_info_address = (TextView) findViewById(R.id.tv_mine_info_address);
        rl_mine_info_address = (RelativeLayout) findViewById(R.id.rl_mine_info_address);
        btn_pay_save = (Button) findViewById(R.id.btn_pay_save);
    }

    private void initData() {
        ct_title.setTitleValue("编辑资料");

        mProgressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _hander = new MyHandler();
        mAccountPresenter = new AccountPresenter(this, getSupportFragmentManager(), mProgressDialog);
        mAccountPresenter.setHandler(_hander);

        mProgressDialog.show();
        // Reads the ids from Config.user, so Config.user must already be set when this screen
        // opens.
        mAccountPresenter.getPersonalInfo("userId", Config.user.getUserId(), "mobile", Config.user.getMobile());
    }

    private void setListener() {
        ct_title.setLeftButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_mine_info_head_photo.setOnClickListener(this);
        tv_mine_info_address.setOnClickListener(this);
        rl_mine_info_address.setOnClickListener(this);
        btn_pay_save.setOnClickListener(this);

        // Checking one box unchecks the other, but unchecking a box leaves the other unchanged, so
        // both can end up unchecked.
        cb_mine_info_sex_male.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_mine_info_sex_female.setChecked(!isChecked);
                }
            }
        });
        cb_mine_info_sex_female.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_mine_info_sex_male.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_info_head_photo:
                PhotoUtil.showPicturePicker(this, mCropParams);
                break;
            case R.id.rl_mine_info_address:
            // Both the address row and its text open the same region dialog.
            case R.id.tv_mine_info_address:
                showSelectAddressDialog();
                break;
            case R.id.btn_pay_save:
                mProgressDialog.show();
                // When there is no user in memory, one is rebuilt from the user id, phone and head
                // image stored in shared preferences.
                if (Config.user == null) {
                    Toast.makeText(MineInfoActivity.this, "user为null", Toast.LENGTH_SHORT).show();
                    Config.user = new UserBean();
                    Config.user.setHeadImage(SharedPHelper.getValue(this, "traininfo_head_image"));

                    Config.user.setUserId(SharedPHelper.getValue(this, "userinfo_userid"));
                    Config.user.setMobile(SharedPHelper.getValue(this, "userinfo_phone"));
                }
                try {
                    // sex is sent as 1 only when the male box is checked. If both boxes are
                    // unchecked, 0 is sent, which the info load reads back as female. The region
                    // names are sent as null if no info load or dialog choice has set them.
                    mAccountPresenter.uploadPersonalInfo("userId", Config.user.getUserId(),
                            "mobile", Config.user.getMobile(),
                            "nickName", et_mine_info_nickname.getText(),
                            "sex", cb_mine_info_sex_male.isChecked() ? 1 : 0,
                            "province", provinceName,
                            "city", cityName,
                            "country", areaName);
                } catch (Exception e) {
                    // A failed call only reports the exception message in a toast and the log, and
                    // the screen stays open.
                    Toast.makeText(MineInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("uploadPersonalInfo", e.getMessage());
                }
                break;
        }
    }

    /**
     * Passes the result to CropHelper.handleResult with this activity as context. onActivityResult
     * calls it for every request code.
     */
    public void changHeaderPic(int requestCode, int resultCode, Intent data) {
        CropHelper.handleResult(MineInfoActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        try {
            InputStream headStream = getContentResolver().openInputStream(uri);
            // The decoded bitmap is also kept in headBitmap before it is encoded.
            headBitmap = BitmapFactory.decodeStream(headStream);
            headStream.close();
            // The encoded image is uploaded with type "2" together with the user's id and mobile
            // from Config.user.
            String head64 = BitmapUtil.imgToBase64("", headBitmap, "");
            mProgressDialog.show();
            mAccountPresenter.uploadHead("userId", Config.user.getUserId(),
                    "mobile", Config.user.getMobile(),
                    "headImage", head64,
                    "type", "2");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("crop", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Deletes the cached crop file at mCropParams' uri before the base class tears down.
        if (getCropParams() != null) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }
        super.onDestroy();
    }

    /**
     * A cancelled crop leaves the avatar and dialog untouched.
     */
    @Override
    public void onCropCancel() {
    }

    /**
     * A failed crop is ignored without a message.
     */
    @Override
    public void onCropFailed(String message) {
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Returns this activity as the CropHandler context.
     */
    @Override
    public Activity getContext() {
        return this;
    }


    /**
     * The dialog opens with the current names as its starting selection and gets the screen height
     * and width. Its callback stores the chosen names and refreshes the label. The window is
     * pinned to the bottom and uses the dialogstyle animation.
     */
    public void showSelectAddressDialog() {
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        final AreaSelectDialog areaSelectDialog = new AreaSelectDialog(this, provinceName, cityName, areaName, new AreaSelectDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String provice, String city, String area) {
                provinceName = provice;
                cityName = city;
                areaName = area;
                setAddressName();
            }
        }, height, width);
        Window mWindow = areaSelectDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.dialogstyle);
        areaSelectDialog.show();
    }

    /**
     * Joins the names with hyphens. For example, "A", "B", "C" gives "A-B-C", and a blank area
     * such as "  " gives "A-B".
     */
    private void setAddressName() {
        if (areaName != null && !"".equals(areaName.trim())) {
            tv_mine_info_address.setText(provinceName + "-" + cityName + "-" + areaName);
        } else {
            tv_mine_info_address.setText(provinceName + "-" + cityName);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj holds the new head image address. It is saved in preferences, copied
                // into Config.user from there, and shown only when it is non-empty.
                case AccountPresenter.FLAG_UPLOADHEAD:
                    Toast.makeText(MineInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();

                    SharedPHelper.putValue(MineInfoActivity.this, "traininfo_head_image", msg.obj.toString());
                    Config.user.setHeadImage(SharedPHelper.getValue(MineInfoActivity.this, "traininfo_head_image"));
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        ImageLoader.getInstance().displayImage(msg.obj.toString(), iv_mine_info_head_photo);
                    }
                    break;
                case AccountPresenter.FLAG_PERSONALINFO:
                    // Replaces the in-memory user. Both boxes are cleared first; a sex of "0"
                    // checks female, and any other value, including null, checks male.
                    Config.user = (UserBean) msg.obj;
                    ImageLoader.getInstance().displayImage(Config.user.getHeadImage(), iv_mine_info_head_photo);
                    et_mine_info_nickname.setText(Config.user.getNickName());
                    tv_mine_info_phone.setText(Config.user.getMobile());
                    cb_mine_info_sex_male.setChecked(false);
                    cb_mine_info_sex_female.setChecked(false);
                    if ("0".equals(Config.user.getSex())) {
                        cb_mine_info_sex_female.setChecked(true);
                    } else {
                        cb_mine_info_sex_male.setChecked(true);
                    }
                    // Null province, city or country becomes "", so the label never shows "null"
                    // for missing server values.
                    provinceName = Config.user.getProvince() == null ? "" : Config.user.getProvince();
                    cityName = Config.user.getCity() == null ? "" : Config.user.getCity();
                    areaName = Config.user.getCountry() == null ? "" : Config.user.getCountry();
                    setAddressName();

                    // Caches the head image so that the null-user path in onClick can rebuild it.
                    SharedPHelper.putValue(MineInfoActivity.this, "traininfo_head_image", Config.user.getHeadImage());
                    break;
                case AccountPresenter.FLAG_UPLOAD_PERSONALINFO:
                    Toast.makeText(MineInfoActivity.this, "上传个人资料成功", Toast.LENGTH_SHORT).show();
                    // A successful save closes the screen.
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changHeaderPic(requestCode, resultCode, data);
    }
}
