/*
 * Exercises MineInfoActivity end to end. It loads the signed-in user from the server, edits
 * nickname, sex and region, saves, and reopens the screen to confirm the saved values come back.
 * It then replaces the avatar through the picker-and-crop flow. Native graphics mode lets the
 * region dialog be drawn, which proves its province wheel renders text. A second test covers what
 * the region picker does with a district its list lacks. StandIn.login returns the user id that
 * keys both usersById and the avatar file names in the server's store.
 */
package com.selterex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.MineInfoActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.AreaSelectDialog;
import com.selterex.widget.area.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The profile screen (MineInfoActivity): load, region, save, and a new avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // Config.user is reset so each test starts with no user until StandIn.login signs one in.
        Config.user = new UserBean();
    }

    /**
     * Works for EditText fields too, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editsTheProfileAndTheAvatar() throws Exception {
        String mobile = "13700080003";
        String userId = StandIn.login(mobile);
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // The phone field is filled only once the profile reply arrives, so it marks the load as
        // done.
        StandIn.await(() -> mobile.equals(text(info, R.id.tv_mine_info_phone)));

        ((EditText) info.findViewById(R.id.et_mine_info_nickname)).setText("小八");
        info.findViewById(R.id.cb_mine_info_sex_female).performClick();
        info.findViewById(R.id.rl_mine_info_address).performClick();
        AreaSelectDialog area = (AreaSelectDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out before it is snapped and measured; with a zero width or
        // height, Bitmap.createBitmap would throw.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.snap(area.getWindow(), "profile-region");
        View wheel = area.findViewById(R.id.id_province);
        // The wheel is drawn onto a white ARGB_8888 bitmap, so any dark pixel can only come from
        // the wheel's own drawing.
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        wheel.draw(new Canvas(drawn));
        int dark = 0; // the names are drawn in #333333, the centre lines in #dddddd
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // Counts pixels whose red channel is below 0x80: #333333 (red 0x33) counts, while
                // the #dddddd lines (red 0xdd) and the white background do not.
                dark += Color.red(drawn.getPixel(x, y)) < 0x80 ? 1 : 0;
            }
        }
        assertTrue("the province wheel draws its names", dark > 0);
        ((WheelView) area.findViewById(R.id.id_province)).setCurrentItem(15);
        ((WheelView) area.findViewById(R.id.id_district)).setCurrentItem(1);
        area.findViewById(R.id.btn_confirm).performClick();
        // The confirmed choice is shown as province-city-district joined by hyphens.
        assertEquals("山东省-济南市-历下区", text(info, R.id.tv_mine_info_address));
        // Save sends the form and closes the screen on success, which is what the wait below keys
        // on.
        info.findViewById(R.id.btn_pay_save).performClick();
        StandIn.await(info::isFinishing);
        assertEquals("上传个人资料成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = StandIn.server().store().usersById.get(userId);
        // Joining five fields with | checks them all in one assertion; female is stored as sex 0,
        // and the district lands in the country field.
        assertEquals("小八|0|山东省|济南市|历下区", user.getString("nickName") + "|" + user.getString("sex") + "|"
                + user.getString("province") + "|" + user.getString("city") + "|" + user.getString("country"));

        // opened again, the screen shows what getUsersById answers
        MineInfoActivity again = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        StandIn.await(() -> "小八".equals(text(again, R.id.et_mine_info_nickname)));
        assertEquals(mobile, text(again, R.id.tv_mine_info_phone));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_mine_info_sex_female)).isChecked());
        assertEquals("山东省-济南市-历下区", text(again, R.id.tv_mine_info_address));

        // the photo: picker -> gallery crop (its result written to the crop file) -> upload
        again.findViewById(R.id.iv_mine_info_head_photo).performClick();
        // Item 1 of the photo dialog is the gallery choice, which starts an ACTION_GET_CONTENT
        // request for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The crop output file the screen named; the test writes the crop result into it, as the
        // gallery would.
        Uri cropFile = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 red image, so the later width check can tell the new bitmap apart from any
        // earlier avatar.
        Bitmap cropped = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(cropFile.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result intent is enough, because the crop is read from the file named in
        // EXTRA_OUTPUT.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent());
        StandIn.await(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = SharedPHelper.getValue(app, "traininfo_head_image");
        // The stored URL holds avatar/<userId>-, and exactly one stored file starts with that
        // prefix, so the single upload stored a single file.
        assertTrue(url, url.contains("avatar/" + userId + "-"));
        assertEquals(1, StandIn.server().store().avatars.keySet().stream().filter(f -> f.startsWith(userId + "-")).count());
        ImageView photo = (ImageView) again.findViewById(R.id.iv_mine_info_head_photo);
        // Waits until the head photo shows a bitmap 40 pixels wide, which can only be the uploaded
        // picture.
        StandIn.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void regionPickerStartsAtTheFirstEntryForARegionItsListLacks() throws Exception {
        String userId = StandIn.login("13700080013");
        JSONObject user = StandIn.server().store().usersById.get(userId);
        user.put("province", "北京市");
        user.put("city", "北京市");
        user.put("country", "密云区"); // a county turned district, newer than the picker's list
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // Waits until the screen shows the region that was written straight into the store.
        StandIn.await(() -> "北京市-北京市-密云区".equals(text(info, R.id.tv_mine_info_address)));
        info.findViewById(R.id.rl_mine_info_address).performClick();
        // Confirming without turning the wheels takes whatever the picker started on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The province and city are found, but the missing district falls back to the first entry
        // of that city's list, 东城区.
        assertEquals("北京市-北京市-东城区", text(info, R.id.tv_mine_info_address));
    }
}
