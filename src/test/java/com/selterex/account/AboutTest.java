package com.selterex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AboutUsActivity;
import com.selterex.activity.BusinessActivity;
import com.selterex.activity.ServiceAndAboutActivity;
import com.selterex.activity.UserSuggestActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** About us, with share, business numbers, feedback and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The server is static and started only once, so every test shares it; Config.user is reset so
     * a user left by an earlier test doesn't carry over.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
    }

    @Test
    public void sharesDialsSendsFeedbackAndShowsTheTerms() throws Exception {
        String mobile = "13700080006";
        String userId = StandIn.login(mobile);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v.1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.rl_about_share).performClick();
        // await also idles the main looper, so the dialog is found even if the click only posts
        // its creation.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(share).getMessage().toString();
        // Only the start and the end of the message are fixed, so the host in between can be
        // whatever address the link is built with.
        assertTrue(shown, shown.startsWith("列车订餐，好吃不贵\n在高铁上也能点到热乎饭菜\nhttp://")
                && shown.endsWith("/apk/selterex-1.1.0.apk"));
        // Passing this proves the share click also brought up ShareSDK.
        assertTrue(ShareSDK.isInitialized());

        about.findViewById(R.id.rl_business).performClick();
        BusinessActivity business = StandIn.follow(BusinessActivity.class);
        business.findViewById(R.id.rl_business_tel).performClick();
        // Each phone row starts an ACTION_CALL intent at once; nextStarted removes it, so the
        // second check sees only the second row's intent.
        Intent call = StandIn.nextStarted();
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0001", call.getAction() + " " + call.getData());
        business.findViewById(R.id.rl_personal_tel).performClick();
        assertEquals("tel:400-000-0002", StandIn.nextStarted().getData().toString());

        about.findViewById(R.id.rl_user_suggest).performClick();
        UserSuggestActivity suggest = StandIn.follow(UserSuggestActivity.class);
        ((EditText) suggest.findViewById(R.id.et_content)).setText("希望增加素食套餐");
        suggest.findViewById(R.id.btn_confirm).performClick();
        StandIn.await(suggest::isFinishing);
        assertEquals("您的意见提交成功！", ShadowToast.getTextOfLatestToast());
        // The newest entry is the last in the list, since earlier tests may have left feedback;
        // joining content, phone and user id with | lets one assertion show all three on failure.
        List<JSONObject> feedback = StandIn.server().store().feedback;
        JSONObject sent = feedback.get(feedback.size() - 1);
        assertEquals("希望增加素食套餐|" + mobile + "|" + userId,
                sent.getString("content") + "|" + sent.getString("phoneNumber") + "|" + sent.getString("userId"));

        about.findViewById(R.id.tv_service_agreement_02).performClick();
        ServiceAndAboutActivity terms = StandIn.follow(ServiceAndAboutActivity.class);
        WebView page = (WebView) terms.findViewById(R.id.wv_webview);
        // The terms come from the app's assets; the title check then finds its text in a shown
        // TextView, not inside the WebView.
        assertEquals("file:///android_asset/service.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(StandIn.texts(terms.getWindow().getDecorView()).contains("康之旅服务协议"));
    }
}
