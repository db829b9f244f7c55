/*
 * Decides where a launch goes. On the first launch it shows three full-screen guide images in a
 * ViewPager. On later launches it restores the stored user into Config.user and forwards at once.
 * Both paths end on ADActivity when a non-empty "img_url" is stored, otherwise on MainActivity,
 * and then finish so the back button does not return here.
 */
package com.selterex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selterex.R;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页界面
 * 
 */
public class GuideActivity extends BaseActivity {
	/**
	 * 引导界面的viewpager
	 */
	private ViewPager mViewPager;

	/**
	 * Holds the three pages in order; the pager adds and removes these same instances.
	 */
	private List<ImageView> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		init();
	}

	private void init() {
		// 是否已展示过引导页
		String loginFlag = SharedPHelper.getValue(GuideActivity.this,
				"login_guide");
		// The flag is written before the guide is shown, so leaving partway still counts as seen
		// and the guide never shows again.
		if (!"1".equals(loginFlag)) {
			SharedPHelper.putValue(GuideActivity.this, "login_guide", "1");
			mViewPager = (ViewPager) findViewById(R.id.viewpager_guide);
			initList();
			mViewPager.setAdapter(new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					// instantiateItem returns the page view itself, so comparing by identity is
					// enough.
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return imageList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {

					ImageView iv = imageList.get(position);
					container.removeView(iv);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					ImageView iv = imageList.get(position);
					// Only the last page reacts to a tap; its listener is set again each time any
					// page is instantiated, replacing an identical one.
					ImageView _imageView_is_click = imageList.get(imageList.size() - 1);
					_imageView_is_click.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (SharedPHelper.getValue(GuideActivity.this,"img_url") != null && !"".equals(SharedPHelper.getValue(GuideActivity.this,"img_url").toString())) {
								startActivity(new Intent(GuideActivity.this,	ADActivity.class));
							} else {
								startActivity(new Intent(GuideActivity.this,	MainActivity.class));
							}
							GuideActivity.this.finish();
						}
					});
					container.addView(iv);
					return iv;
				}

			});
		} else {

			// The stored user is copied into Config.user only when both the phone and the user id
			// are non-empty; the first-launch path skips this step.
			if(!SharedPHelper.getValue(this,"userinfo_phone").equals("")
					&& !SharedPHelper.getValue(this,"userinfo_userid").equals("")){
				Config.user.setUserId(SharedPHelper.getValue(this,"userinfo_userid"));
				Config.user.setMobile(SharedPHelper.getValue(this,"userinfo_phone"));
				Config.user.setHeadImage(SharedPHelper.getValue(this,"traininfo_head_image"));
			}

			if (SharedPHelper.getValue(GuideActivity.this,"img_url") != null && !"".equals(SharedPHelper.getValue(GuideActivity.this,"img_url").toString())) {
				startActivity(new Intent(GuideActivity.this,	ADActivity.class));
			} else {
				startActivity(new Intent(GuideActivity.this,	MainActivity.class));
			}
			this.finish();
		}
	}

	private void initList() {
		imageList = new ArrayList<ImageView>();
		ImageView imag = new ImageView(getApplicationContext());
		imag.setBackgroundResource(R.mipmap.guide_image_01);
		imag.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageList.add(imag);

		ImageView im = new ImageView(getApplicationContext());
		im.setBackgroundResource(R.mipmap.guide_image_02);
		im.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageList.add(im);

		ImageView img = new ImageView(getApplicationContext());
		img.setBackgroundResource(R.mipmap.guide_image_03);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageList.add(img);
	}
}
