/*
 * Drives LoginActivity through a full SMS login: a bad phone number, a code request with its
 * countdown, a missing code, a wrong code, unchecked terms, and finally a successful sign-in.
 * signedOut resets the server, Config.user and the stored user id before each test, so no earlier
 * login carries over. The right and wrong codes come straight from the Store that StandIn.server()
 * exposes, so the test never needs to know how codes are generated. Each step is checked through
 * the latest toast, read with ShadowToast.
 */
package com.selterex.account;

import static com.selterex.account.AddressTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.ServiceAndAboutActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Store;

/** SMS login on LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh stand-in and nobody signed in. */
    static void signedOut() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
        // An empty string, not a removal, is what counts as signed out here; SettingsTest checks
        // for the same empty value after sign-out.
        SharedPHelper.putValue(RuntimeEnvironment.getApplication(), "userinfo_userid", "");
    }

    @Before
    public void setUp() throws Exception {
        signedOut();
    }

    private static String toast() {
        // Only the latest toast can be read, so each check must come right after the action that
        // raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logsInWithTheSmsCode() throws Exception {
        String mobile = "13700080001";
        // A stored phone and an old avatar URL are seeded so the test can see the first prefilled
        // and the second cleared by the login reply.
        SharedPHelper.putValue(app, "userinfo_phone", mobile);
        SharedPHelper.putValue(app, "traininfo_head_image", "http://old.example/avatar.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the last phone used is filled in
        assertEquals(mobile, ((TextView) login.findViewById(R.id.et_login_phone)).getText().toString());

        // Seven digits is too short for a mobile number, so the code button only raises the
        // wrong-number toast.
        type(login, R.id.et_login_phone, "1370008");
        login.findViewById(R.id.tv_login_code).performClick();
        assertEquals("请输入正确的手机号!", toast());

        // The same Store the server writes to; its smsCodes map holds the code issued for each
        // mobile.
        Store store = StandIn.server().store();
        type(login, R.id.et_login_phone, mobile);
        login.findViewById(R.id.tv_login_code).performClick();
        // The code request is asynchronous, so the test waits for the success toast instead of
        // asserting right after the click.
        StandIn.await(() -> "获取验证码成功".equals(toast()));
        TextView countdown = (TextView) login.findViewById(R.id.btn_login_code_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Either 60 or 59 is accepted because one second may tick before the text is read.
        assertTrue(countdown.getText().toString().matches("(60|59)秒"));
        // Idling the main looper for 61 seconds runs out the 60-second countdown, after which the
        // countdown view must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, countdown.getVisibility());

        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("请输入手机号和验证码!", toast());

        // Picks whichever of 000000 and 111111 differs from the issued code, so the code is wrong
        // whatever was generated; for example, an issued 000000 gives 111111.
        type(login, R.id.et_login_code, "000000".equals(store.smsCodes.get(mobile)) ? "111111" : "000000");
        login.findViewById(R.id.btn_login_submit).performClick();
        StandIn.await(() -> "验证码错误".equals(toast()));

        type(login, R.id.et_login_code, store.smsCodes.get(mobile));
        CheckBox terms = (CheckBox) login.findViewById(R.id.chb_login_agree);
        // The code is correct at this point, so the terms check is the only thing that can fail.
        terms.setChecked(false);
        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("请同意服务条款!", toast());

        terms.setChecked(true);
        login.findViewById(R.id.btn_login_submit).performClick();
        // A successful login closes the screen, so isFinishing marks the end of the round trip.
        StandIn.await(login::isFinishing);
        assertEquals("登陆成功", toast());
        // The record the server created for this mobile supplies the id that the preferences and
        // the push alias must both match.
        String userId = store.usersByMobile.get(mobile).getString("userId");
        assertEquals(userId, SharedPHelper.getValue(app, "userinfo_userid"));
        assertEquals(mobile, SharedPHelper.getValue(app, "userinfo_phone"));
        assertEquals("", SharedPHelper.getValue(app, "traininfo_head_image")); // no avatar yet
        assertEquals(userId, PushAgent.getInstance(app).getAlias());

        login.findViewById(R.id.tv_login_kzlservice).performClick();
        Intent page = StandIn.nextStarted();
        assertEquals(ServiceAndAboutActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("service", page.getStringExtra("from"));
    }
}
