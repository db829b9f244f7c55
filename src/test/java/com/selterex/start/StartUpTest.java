/*
 * Robolectric tests of the start-up path: WelcomeActivity's version check and update dialog, the
 * prefetch of the first advert into shared preferences and the files directory, the timed move to
 * GuideActivity, the guide's one-time pager, and ADActivity's countdown and ways out. All data
 * comes from the StandIn server. Its seed JSON is one shared object, so any test that edits it
 * puts the old values back in a finally block. Time is advanced with the main looper's idleFor
 * instead of real sleeps, and each screen the code starts is read back through
 * StandIn.nextStarted. freshStart and idle are package-visible so MainTabsTest reuses them.
 */
package com.selterex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.ADActivity;
import com.selterex.activity.GuideActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.WelcomeActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.utils.MD5Util;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import org.junit.After;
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
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Update check, start-up advert prefetch, guide, advert screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Assigned by setUp from freshStart; used to read and write shared preferences and files.
     */
    private Application app;

    /** A fresh stand-in and no user; the application. */
    static Application freshStart() throws Exception {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        // Config.user is static, so a new UserBean drops any user an earlier test restored, such
        // as the 10001 user the guide test loads.
        Config.user = new UserBean();
        return app;
    }

    @Before
    public void setUp() throws Exception {
        app = freshStart();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting here keeps a late reply from landing in the next test.
        StandIn.settle(); // an advert asked for at start-up may still be on its way
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward and runs every message due in that span;
        // idle(3000) fires a handler posted with a 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for an update dialog other than the one shown before (loading dialogs may come and go). */
    private static Dialog awaitDialog(Dialog before) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the dialog back.
        final Dialog[] found = new Dialog[1];
        StandIn.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // An update dialog is recognised by its update button; comparing with before skips
                // a dialog left from an earlier launch in the same test.
                if (dialog != before && dialog.findViewById(R.id.regist_tip_dialog_btn_update) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String started() {
        Intent next = StandIn.nextStarted();
        // Returns null when nothing was started; otherwise the class name of the started
        // component.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lets time pass until a screen is started; its class name. */
    private static String awaitStarted(long step) throws Exception {
        final String[] next = new String[1];
        StandIn.await(() -> {
            // Each poll moves the looper forward by step ms, so a delayed start fires after enough
            // polls; with step 0 only messages already due run.
            idle(step);
            // The assignment inside the condition keeps the class name for the caller.
            return (next[0] = started()) != null;
        });
        return next[0];
    }

    /** The seed entry of the latest version (shared with the stand-in: restore what is changed). */
    private static JSONObject latestVersion() throws Exception {
        // Returns the live seed object, so a put here changes what the server answers for the
        // version check until it is restored.
        return StandIn.server().store().seed.getJSONArray("appVersions").getJSONObject(0);
    }

    /**
     * These five keys hold the saved advert; tests preset them to see whether the app overwrites,
     * clears or reads them.
     */
    private void putAdvertPrefs(String name, String url, String showtime, String type, String param) {
        SharedPHelper.putValue(app, "ad_name", name);
        SharedPHelper.putValue(app, "img_url", url);
        SharedPHelper.putValue(app, "showtime", showtime);
        SharedPHelper.putValue(app, "redirect_type", type);
        SharedPHelper.putValue(app, "redirect_param", param);
    }

    @Test
    public void newerVersionOffersTheUpdateAndUpdatingGoesOn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull("channel logo", ((ImageView) welcome.findViewById(R.id.iv_start_logo)).getDrawable());

        // Passing null accepts any dialog that has the update button.
        Dialog dialog = awaitDialog(null);
        // The dialog shows the release notes from the seed's latest version.
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).toString().contains("1. 新增列车群聊\n2. 修复已知问题"));
        // The cancel button shows because the seed's enforcement is 0, the value
        // versionComparisonDecidesTheDialog restores.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.regist_tip_dialog_btn_cancel).getVisibility());
        dialog.findViewById(R.id.regist_tip_dialog_btn_update).performClick();
        assertEquals("开始更新", ShadowToast.getTextOfLatestToast());
        // An empty Query returns every download; the first row must point at the 1.1.0 apk named
        // in the seed.
        Cursor download = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/apk/selterex-1.1.0.apk"));
        // Because this update is not compulsory, start-up still reaches the guide after 3 seconds.
        idle(3000);
        assertEquals(GuideActivity.class.getName(), started());
    }

    @Test
    public void versionComparisonDecidesTheDialog() throws Exception {
        JSONObject latest = latestVersion();
        try {
            // The assertion below shows 1.0.0 counts as the same version as the app, so no dialog
            // is offered and the guide opens.
            latest.put("versionName", "1.0.0");
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Polls in 500 ms steps of looper time until a screen starts.
            assertEquals(GuideActivity.class.getName(), awaitStarted(500));
            assertNull("same version: no dialog", ShadowDialog.getLatestDialog());

            // 1.0.10 must still be treated as newer than 1.0.0, so the update dialog appears.
            latest.put("versionName", "1.0.10");
            // An enforcement of 1 makes the update compulsory, which hides cancel.
            latest.put("enforcement", 1);
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Dialog dialog = awaitDialog(null);
            assertEquals("compulsory: no cancel", View.GONE, dialog.findViewById(R.id.regist_tip_dialog_btn_cancel).getVisibility());
            dialog.findViewById(R.id.regist_tip_dialog_btn_update).performClick();
            // 4000 ms is longer than the 3 second delay of the normal path, yet nothing starts
            // while the install is pending.
            idle(4000);
            assertNull("compulsory: start-up waits for the install", started());
        } finally {
            // Puts back the seed values the other tests rely on: version 1.1.0 and enforcement 0.
            latest.put("versionName", "1.1.0");
            latest.put("enforcement", 0);
        }
    }

    @Test
    public void aReplyAfterTheUserLeftOpensNothing() throws Exception {
        // finish() runs while the monitor is held, so the version reply can only be sent after the
        // activity is already finishing.
        synchronized (StandIn.server().store()) { // the stand-in answers the version check once the user has left
            Robolectric.buildActivity(WelcomeActivity.class).setup().get().finish();
        }
        StandIn.settle();
        // 3500 ms covers the 3 second start-up delay, so any late start would be caught.
        idle(3500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull("no update dialog", dialog.findViewById(R.id.regist_tip_dialog_btn_update));
        }
        assertNull(started());
    }

    @Test
    public void startUpSavesTheFirstAdvertAndOpensTheGuideAfterThreeSeconds() throws Exception {
        // A non-empty redirect_param lets the wait below see the moment the app rewrites it to "".
        SharedPHelper.putValue(app, "redirect_param", "http://old/page");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Cancelling the update lets start-up go on to the advert request.
        awaitDialog(null).findViewById(R.id.regist_tip_dialog_btn_cancel).performClick();
        StandIn.await(() -> SharedPHelper.getValue(app, "redirect_param").equals("")); // written last

        String url = SharedPHelper.getValue(app, "img_url");
        assertTrue(url.endsWith("/img/ad_splash.png"));
        // The advert image is cached in the files directory under the MD5 of its URL; the
        // ADActivity test writes the file the same way.
        assertTrue(new File(app.getFilesDir(), MD5Util.md5(url)).length() > 0);
        assertEquals("开屏广告", SharedPHelper.getValue(app, "ad_name"));
        assertEquals("3", SharedPHelper.getValue(app, "showtime"));
        assertEquals("0", SharedPHelper.getValue(app, "redirect_type"));

        // The guide opens about 3 seconds later: nothing has started at 2500 ms, and it has by
        // 3100 ms.
        idle(2500);
        assertNull(started());
        idle(600);
        assertEquals(GuideActivity.class.getName(), started());
    }

    @Test
    public void emptyOrFailedAdvertListStillGoesOn() throws Exception {
        // The original advert list is kept in adverts and written back in finally.
        JSONObject seed = StandIn.server().store().seed;
        Object adverts = seed.get("adverts");
        try {
            // Old advert values are stored first so that their clearing can be observed.
            putAdvertPrefs("旧广告", "http://old/ad.png", "5", "1", "http://old/page");
            seed.put("adverts", new com.alibaba.fastjson.JSONArray());
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Dialog first = awaitDialog(null);
            first.findViewById(R.id.regist_tip_dialog_btn_cancel).performClick();
            // An empty list clears the saved advert: showtime becomes "0" and the other four keys
            // become "".
            StandIn.await(() -> SharedPHelper.getValue(app, "img_url").equals(""));
            assertEquals("", SharedPHelper.getValue(app, "ad_name"));
            assertEquals("0", SharedPHelper.getValue(app, "showtime"));
            assertEquals("", SharedPHelper.getValue(app, "redirect_type"));
            assertEquals("", SharedPHelper.getValue(app, "redirect_param"));
            idle(3000);
            assertEquals(GuideActivity.class.getName(), started());
            SharedPHelper.putValue(app, "main_mask", "1");
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            StandIn.await(() -> StandIn.texts(main.getWindow().getDecorView()).contains("饮品"));
            // With no adverts, each of the four home entries is disabled.
            for (int entry : new int[]{R.id.im_home_generalize_first_entry, R.id.im_home_generalize_second_entry,
                    R.id.im_home_generalize_third_entry, R.id.im_home_generalize_fourth_entry}) {
                assertFalse("home entries without adverts", main.findViewById(entry).isEnabled());
            }

            // A string in place of the array makes the advert request fail.
            seed.put("adverts", "broken");
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The first launch's dialog is still among the shown dialogs, so it is passed as
            // before and skipped.
            awaitDialog(first).findViewById(R.id.regist_tip_dialog_btn_cancel).performClick();
            // A step of 0 adds no time: after a failed request the guide opens without the 3
            // second delay.
            assertEquals("a failed request goes on at once", GuideActivity.class.getName(), awaitStarted(0));
        } finally {
            seed.put("adverts", adverts);
        }
    }

    @Test
    public void guideShowsOnceThenRestoresTheUserAndGoesStraightOn() throws Exception {
        // A non-empty img_url makes the guide send the user on to ADActivity.
        putAdvertPrefs("开屏广告", "http://x/ad.png", "3", "0", "");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // The pager has three pages, and showing the guide stores login_guide as "1".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1", SharedPHelper.getValue(app, "login_guide"));
        // Jumps to the last page without animation; the idle lets the pager lay its pages out.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clicks each laid-out page that has a click listener; the start that follows must be
            // ADActivity.
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(ADActivity.class.getName(), started());
        assertTrue(guide.isFinishing());

        // login_guide is already "1" and img_url is now empty, so a second guide skips the pager,
        // opens MainActivity at once and fills Config.user from the saved userinfo keys.
        SharedPHelper.putValue(app, "img_url", "");
        SharedPHelper.putValue(app, "userinfo_userid", "10001");
        SharedPHelper.putValue(app, "userinfo_phone", "13800000000");
        SharedPHelper.putValue(app, "traininfo_head_image", "http://x/head.png");
        GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(later.isFinishing());
        assertEquals("10001", Config.user.getUserId());
        assertEquals("13800000000", Config.user.getMobile());
        assertEquals("http://x/head.png", Config.user.getHeadImage());
    }

    @Test
    public void advertScreenCountsDownAndEveryWayOutOpensMain() throws Exception {
        // The image is fetched from the StandIn server and saved under the MD5 of its URL, as
        // start-up does, so ADActivity finds it cached.
        String url = StandIn.server().baseUrl() + "img/ad_splash.png";
        try (InputStream in = new URL(url).openStream();
             FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), MD5Util.md5(url)))) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // showtime "2" sets a two-second count; redirect type "1" with a page URL makes a tap on
        // the image open that page.
        putAdvertPrefs("开屏广告", url, "2", "1", "http://x/page.html");

        ADActivity ad = Robolectric.buildActivity(ADActivity.class).setup().get();
        assertNotNull(((ImageView) ad.findViewById(R.id.iv_ad_show)).getDrawable());
        assertEquals("开屏广告", ((CustomTitle) ad.findViewById(R.id.custom_title)).getTitle().getText().toString());
        // The 2 second count ends between 1900 ms and 2100 ms, when MainActivity starts.
        idle(1900);
        assertNull(started());
        idle(200);
        assertEquals(MainActivity.class.getName(), started());

        // Each fresh activity tests one way out: the skip button, the title's left button, then
        // the back key, and each opens MainActivity at once.
        ad = Robolectric.buildActivity(ADActivity.class).setup().get();
        ad.findViewById(R.id.btn_ad_skip).performClick();
        assertEquals(MainActivity.class.getName(), started());
        ad = Robolectric.buildActivity(ADActivity.class).setup().get();
        ((CustomTitle) ad.findViewById(R.id.custom_title)).getLeftBtn().performClick();
        assertEquals(MainActivity.class.getName(), started());
        ad = Robolectric.buildActivity(ADActivity.class).setup().get();
        ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started());
        // 3000 ms after those exits nothing more starts, so none of the three counts kept running.
        idle(3000);
        assertNull("the count stops on every way out", started());

        ad = Robolectric.buildActivity(ADActivity.class).setup().get();
        // Tapping the image stops the count and shows the H5 layer with redirect_param loaded.
        ad.findViewById(R.id.iv_ad_show).performClick();
        idle(3000);
        assertNull("a tap stops the count", started());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.rl_ad_h5).getVisibility());
        assertEquals("http://x/page.html", shadowOf((WebView) ad.findViewById(R.id.wv_ad_h5)).getLastLoadedUrl());
    }
}
