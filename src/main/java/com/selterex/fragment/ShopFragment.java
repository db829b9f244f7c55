/*
 * Fragment that adds no view of its own and reports its page start and end to Umeng analytics on
 * resume and pause.
 */
package com.selterex.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class ShopFragment extends Fragment{

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShopFragment");
    }

}
