package com.selterex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AddressActivity;
import com.selterex.activity.CouponActivity;
import com.selterex.activity.EnvelopeActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.MenuActivity;
import com.selterex.activity.MineInfoActivity;
import com.selterex.activity.MyMileageActivity;
import com.selterex.activity.MyScoreActivity;
import com.selterex.activity.MyTicketActivity;
import com.selterex.activity.SettingActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.widget.CustomTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account tab of MainActivity (logged out: AccountRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    /**
     * Starts or reuses the shared server and resets the static Config.user, so a user from an
     * earlier test doesn't show on the tab.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
    }

    /**
     * Clicks a row and expects the given screen as the next started intent; taking it off the
     * queue keeps each check to its own click.
     */
    private static void opens(Activity main, int row, Class<? extends Activity> screen) {
        main.findViewById(row).performClick();
        assertEquals(screen.getName(), StandIn.nextStarted().getComponent().getClassName());
    }

    @Test
    public void showsTheUserAndOpensEachRow() throws Exception {
        String mobile = "13700080002";
        StandIn.login(mobile);
        StandIn.server().store().usersByMobile.get(mobile).put("headImage", "img/avatar-2.png");
        StandIn.login(mobile); // the avatar now comes with the login

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(1000); // the tabs' one-second guard is static: a tap of an earlier test may be that close
        main.findViewById(R.id.btn_tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-intent queue, so each opens call below sees only the screen its own
        // row started.
        while (StandIn.nextStarted() != null) {
            // drop what the home tab started
        }
        // The nickname label shows the mobile number this user logged in with.
        assertEquals(mobile, ((TextView) main.findViewById(R.id.tv_account_head_nickname)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_fragment_account_login_flag).getVisibility());
        // The avatar arrives asynchronously: the wait ends once the image is a bitmap not made
        // from the image_empty_bg placeholder resource.
        final ImageView avatar = (ImageView) main.findViewById(R.id.iv_account_head_image);
        StandIn.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.image_empty_bg);

        opens(main, R.id.rl_account_head_image, MineInfoActivity.class);
        opens(main, R.id.ll_account_center_order, MenuActivity.class);
        opens(main, R.id.rl_account_center_cardvoucher, CouponActivity.class);
        opens(main, R.id.rl_account_center_mileage, MyMileageActivity.class);
        opens(main, R.id.rl_account_center_envelope, EnvelopeActivity.class);
        opens(main, R.id.rl_account_center_score, MyScoreActivity.class);
        opens(main, R.id.rl_account_center_ticket, MyTicketActivity.class);
        opens(main, R.id.rl_account_center_address, AddressActivity.class);
        ((CustomTitle) main.findViewById(R.id.custom_title)).getRightBtn().performClick();
        // The settings button sits in the shared title bar, not in a row, so it is checked on its
        // own.
        assertEquals(SettingActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
        // This row starts no screen; its only result is the toast checked next.
        main.findViewById(R.id.ll_account_center_my_order).performClick();
        assertEquals("高铁时速太快 订单没跟上", ShadowToast.getTextOfLatestToast());
    }
}
