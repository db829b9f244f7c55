package com.selterex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.SettingActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.UpdateVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
    }

    /** Clicks the button of the dialog the screen showed last (WithButtonDialog, UpdateVersionDialog). */
    static void confirm(int button) {
        // Idling first lets the dialog be shown and laid out; idling again afterwards runs
        // whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedWith(SettingActivity s, int row) {
        s.findViewById(row).performClick();
        Intent next = StandIn.nextStarted();
        // Gives, for example, ".activity.AboutUsActivity null" when no from extra is set, so one
        // string checks both the target screen and the extra.
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("from");
    }

    @Test
    public void cacheUpdateRowsAndSignOut() throws Exception {
        StandIn.login("13700080005");
        // A 2048-byte file in the cache directory makes the size read 2.00KB (2048 / 1024).
        File cached = new File(app.getCacheDir(), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cache = (TextView) settings.findViewById(R.id.tv_setting_cache);
        assertEquals("2.00KB", cache.getText().toString());
        settings.findViewById(R.id.rl_setting_delete_cache).performClick();
        confirm(R.id.btn_confirm);
        assertEquals("暂无缓存", cache.getText().toString());
        // Clearing deletes the file itself, not just the displayed size.
        assertTrue(!cached.exists());

        // the stand-in offers 1.1.0 to the app's 1.0.0: the update dialog
        settings.findViewById(R.id.rl_setting_check_update).performClick();
        // The check goes over the network, so the test waits for the dialog type rather than
        // asserting right away.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.texts(update.getWindow().getDecorView()).contains("1. 新增列车群聊\n2. 修复已知问题"));
        update.findViewById(R.id.regist_tip_dialog_btn_cancel).performClick();
        // once the app is the latest
        JSONObject latest = StandIn.server().store().seed.getJSONArray("appVersions").getJSONObject(0);
        latest.put("versionName", "1.0.0");
        try {
            settings.findViewById(R.id.rl_setting_check_update).performClick();
            StandIn.await(() -> "版本已是最新".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            latest.put("versionName", "1.1.0");
        }
        // and with no server
        System.setProperty("selterex.server", "http://127.0.0.1:9/");
        try {
            settings.findViewById(R.id.rl_setting_check_update).performClick();
            StandIn.await(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandIn.server();
        }

        assertEquals(".activity.MineInfoActivity null", startedWith(settings, R.id.rl_setting_update_info));
        assertEquals(".activity.AboutUsActivity null", startedWith(settings, R.id.rl_setting_about_us));
        assertEquals(".activity.ServiceAndAboutActivity service", startedWith(settings, R.id.rl_setting_kzl_service));

        View exit = settings.findViewById(R.id.btn_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        confirm(R.id.btn_confirm);
        // Sign-out, once confirmed, finishes the screen and blanks the stored user id.
        assertTrue(settings.isFinishing());
        assertEquals("", SharedPHelper.getValue(app, "userinfo_userid"));
    }
}
