package com.selterex.account;

import static com.selterex.account.AddressTest.add;
import static com.selterex.account.AddressTest.open;
import static com.selterex.account.AddressTest.pickRegion;
import static com.selterex.account.AddressTest.rows;
import static com.selterex.account.AddressTest.save;
import static com.selterex.account.AddressTest.saved;
import static com.selterex.account.AddressTest.text;
import static com.selterex.account.AddressTest.type;
import static com.selterex.account.LoginTest.signedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AboutUsActivity;
import com.selterex.activity.AddressActivity;
import com.selterex.activity.AddressDetailActivity;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.SettingActivity;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the account screens rest on: mobile checks, login gating, the default address, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * The Robolectric application, used as the context for SharedPHelper and PushAgent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        signedOut();
    }

    /**
     * Clicks a view and expects LoginActivity as the next started screen; nextStarted removes that
     * intent, so repeated calls each see only their own click's.
     */
    private static void opensLogin(Activity screen, int view) {
        screen.findViewById(view).performClick();
        assertEquals(LoginActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
    }

    @Test
    public void mobileNumbers() throws Exception {
        // login: 11 digits, 1 then 3-9, for the code and for the login itself
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a code already typed, each submit below can fail only because of the phone number.
        type(login, R.id.et_login_code, "123456");
        int asked = StandIn.server().store().smsCodes.size();
        // The bad numbers are, in order: second digit 2, ten digits, first digit 2, a letter at
        // the end, and empty. Each must fail both the code request and the submit.
        for (String bad : new String[]{"12700080010", "1370008001", "23700080010", "1370008001a", ""}) {
            type(login, R.id.et_login_phone, bad);
            login.findViewById(R.id.tv_login_code).performClick();
            assertEquals(bad, "请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
            login.findViewById(R.id.btn_login_submit).performClick();
            assertEquals(bad, "请输入手机号和验证码!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(asked, StandIn.server().store().smsCodes.size());

        // the address screen has its own check: 11 digits starting with 1
        StandIn.login("13700080007");
        // Name and region are filled first, so each failed save trips only on the phone check. Its
        // bad cases are a leading 2, a leading 0 and ten digits; then an 11-digit number starting
        // with 13 saves.
        AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class).setup().get();
        type(detail, R.id.et_activity_address_name, "王五");
        pickRegion(detail, 1, 0, 0);
        for (String bad : new String[]{"23700081001", "03700081001", "1370008100"}) {
            type(detail, R.id.et_activity_address_phone, bad);
            save(detail, "请输入正确的手机号码！");
        }
        type(detail, R.id.et_activity_address_phone, "13700081007");
        saved(detail, "成功增加收货地址!");
    }

    @Test
    public void loggedOutEntriesOpenLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(1000); // the tabs' one-second guard is static: a tap of an earlier test may be that close
        main.findViewById(R.id.btn_tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // nextStarted removes one intent per call, so looping until null empties the queue and the
        // checks below see only intents from their own clicks.
        while (StandIn.nextStarted() != null) {
            // drop what the home tab started
        }
        // The visible login label marks the tab as signed out before any row is tried.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_fragment_account_login_flag).getVisibility());
        for (int row : new int[]{R.id.rl_account_head_image, R.id.ll_account_center_order, R.id.rl_account_center_cardvoucher,
                R.id.rl_account_center_mileage, R.id.rl_account_center_envelope, R.id.rl_account_center_score,
                R.id.rl_account_center_ticket, R.id.rl_account_center_address}) {
            opensLogin(main, row);
        }
        // Rows on other screens are held to the same rule: Settings' update-info row and About's
        // feedback row also open login.
        opensLogin(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.rl_setting_update_info);
        opensLogin(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.id.rl_user_suggest);
    }

    @Test
    public void oneDefaultAddress() throws Exception {
        StandIn.login("13700080008");
        // The controller is kept so that pause().resume() can make the list load again; rows then
        // waits for that load.
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup().visible();
        AddressActivity list = controller.get();
        String[] names = {"甲", "乙"};
        for (int i = 0; i < 2; i++) {
            AddressDetailActivity detail = add(list);
            type(detail, R.id.et_activity_address_name, names[i]);
            // Phones end 2000 and 2001, and the district wheel index is 0 then 1. The second
            // entry, for example, gets 13700082001 and the region shown second in the list below.
            type(detail, R.id.et_activity_address_phone, "1370008200" + i);
            pickRegion(detail, 1, 0, i);
            detail.findViewById(R.id.cb_address_detail_check_box).performClick(); // each one saved as the default
            saved(detail, "成功增加收货地址!");
            controller.pause().resume();
        }
        // the newer default took the flag: it is listed first and alone marked
        assertEquals("[乙, 13700082001, 天津市天津市河东区[默认]]\n[甲, 13700082000, 天津市天津市和平区]\n", rows(list, 2));

        // Row 1 holds 甲 because the default address is listed first; ticking 甲's box and saving
        // moves the flag to it and reverses the order.
        AddressDetailActivity first = open(list, 1, "甲");
        CheckBox flag = (CheckBox) first.findViewById(R.id.cb_address_detail_check_box);
        assertFalse(flag.isChecked());
        flag.performClick();
        saved(first, "成功修改收货地址!");
        controller.pause().resume();
        assertEquals("[甲, 13700082000, 天津市天津市和平区[默认]]\n[乙, 13700082001, 天津市天津市河东区]\n", rows(list, 2));

        // After the swap, 甲 is at row 0 and its form opens with the box ticked, so the form shows
        // the default flag as the server now holds it.
        AddressDetailActivity again = open(list, 0, "甲");
        assertTrue(((CheckBox) again.findViewById(R.id.cb_address_detail_check_box)).isChecked());
    }

    @Test
    public void signOutClearsTheUserOnly() throws Exception {
        String userId = StandIn.login("13700080009");
        // StandIn.login goes through LoginPresenter alone, so the alias that LoginActivity would
        // bind is set by hand.
        PushAgent.getInstance(app).setAlias(userId, "CRHkzl_Client"); // as LoginActivity binds it
        // A key that holds no user data; signing out must leave it as it is.
        SharedPHelper.putValue(app, "userinfo_cxcc", "G101");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_exit).performClick();
        // Cancelling changes nothing: the user id stays stored and the settings screen stays open.
        SettingsTest.confirm(R.id.btn_cancel);
        assertEquals(userId, SharedPHelper.getValue(app, "userinfo_userid"));
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("確定登出吗？"));
        SettingsTest.confirm(R.id.btn_confirm);
        // Signing out leaves these three keys reading back as empty strings, and clears the user
        // fields of Config.user and the push alias.
        for (String key : new String[]{"userinfo_userid", "userinfo_phone", "traininfo_head_image"}) {
            assertEquals(key, "", SharedPHelper.getValue(app, key));
        }
        assertNull(Config.user.getUserId());
        assertNull(Config.user.getMobile());
        assertNull(PushAgent.getInstance(app).getAlias());
        assertEquals("G101", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertTrue(settings.isFinishing());

        // A freshly built settings screen hides the exit button, and the login form starts with an
        // empty phone field, so the signed-out number isn't filled in again.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.btn_exit).getVisibility());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(login, R.id.et_login_phone));
    }
}
