/*
 * Robolectric tests of joining a train's group chat and opening the IM centre. From the home tab a
 * logged-in user types a train number into TrainInfoActivity and confirms it. The chat screen's
 * title must then name the group that the server Store keys by train and today's date, and the
 * train number must be saved. From the account tab, the IM row opens FragmentTabs with the kit
 * logged in as the same user. After each test, StandIn.settle runs and the OpenedScreens rule
 * unregisters the screens from EventBus.
 */
package com.selterex.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.alibaba.mobileim.StandInChatActivity;
import com.alibaba.mobileim.YWIMKit;
import com.selterex.KzlApplication;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.MainActivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.im.FragmentTabs;
import com.selterex.utils.SharedPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Store;

/** The train group chat and the IM centre, from the home tab and the account tab. */
@RunWith(RobolectricTestRunner.class)
public class TrainChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Zero-padded, as in the Store's group keys such as "D301|" followed by this date.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Before
    public void reset() throws Exception {
        StandIn.server();
        // Drops any login and saved train left by an earlier test, so only the login done in this
        // test counts.
        Config.user = new UserBean();
        SharedPHelper.putValue(app, "userinfo_cxcc", "");
        SharedPHelper.putValue(app, "userinfo_cxfcsj", "");
    }

    @After
    public void settle() throws Exception {
        StandIn.settle(); // the group a chat joined may still be being saved
    }

    /** Logs in, taps the home's chat entry and types the train number into the picker it opens. */
    private TrainInfoActivity pickerWith(String mobile, String number) throws Exception {
        StandIn.login(mobile);
        MainActivity main = screens.home();
        main.findViewById(R.id.im_home_generalize_second_entry).performClick();

        TrainInfoActivity picker = screens.opened(StandIn.follow(TrainInfoActivity.class));
        // Typing waits until traininfo_version holds a value; reset doesn't clear it, so after one
        // test it may already be set.
        StandIn.await(() -> !"".equals(SharedPHelper.getValue(app, "traininfo_version")));
        // The letter is never typed: a D number ticks cb_train_info_d, while a G number leaves the
        // box as it is and types only its digits, so "G102" types "102".
        if (number.startsWith("D")) {
            picker.findViewById(R.id.cb_train_info_d).performClick();
        }
        for (char c : number.substring(1).toCharArray()) {
            ((EditText) picker.findViewById(R.id.et_train_info_train_num)).append(String.valueOf(c));
        }
        return picker;
    }

    @Test
    public void homeChatEntryPicksATrainThenJoinsItsGroup() throws Exception {
        TrainInfoActivity picker = pickerWith("13700070001", "D301");
        picker.findViewById(R.id.btn_train_info_confirm).performClick();

        StandInChatActivity chat = StandIn.follow(StandInChatActivity.class);
        Store store = StandIn.server().store();
        String group = store.imGroups.get("D301|" + today);
        assertEquals("群聊 " + group, chat.getTitle().toString());
        // Membership is awaited rather than asserted at once, unlike the title.
        StandIn.await(() -> store.imMembers.get(group).contains("13700070001"));
        assertEquals("D301", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void homeChatEntryWithAnABTrainJoinsTheGroupAfterTheCarriage() throws Exception {
        TrainInfoActivity picker = pickerWith("13700070003", "G102");
        picker.findViewById(R.id.btn_train_info_confirm).performClick();
        // Choosing carriage 12 with ChooseTrainTest's helper is what lets the chat open for this
        // train.
        ChooseTrainTest.carriage(12);

        StandInChatActivity chat = StandIn.follow(StandInChatActivity.class);
        Store store = StandIn.server().store();
        assertEquals("群聊 " + store.imGroups.get("G102|" + today), chat.getTitle().toString());
        // The saved number gains a "B" after the carriage choice, while the group is still keyed
        // by "G102".
        assertEquals("G102B", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void accountImRowOpensTheConversationList() throws Exception {
        StandIn.login("13700070002");
        // A train saved for today, which the account tab's IM row sees as a current trip.
        SharedPHelper.putValue(app, "userinfo_cxcc", "G101");
        SharedPHelper.putValue(app, "userinfo_cxfcsj", today);
        MainActivity main = screens.home();
        Thread.sleep(1000); // the tabs' one-second guard is static: a tap of an earlier test may be that close
        main.findViewById(R.id.btn_tab_account).performClick();
        // The account tab's views exist only some time after the tab is tapped.
        StandIn.await(() -> main.findViewById(R.id.rl_account_center_im) != null);
        main.findViewById(R.id.rl_account_center_im).performClick();

        FragmentTabs tabs = screens.opened(StandIn.follow(FragmentTabs.class));
        YWIMKit kit = KzlApplication.getIMKitInstance();
        // The kit returned by KzlApplication must have been logged in as the user who opened the
        // IM row.
        assertEquals("13700070002", kit.getLoginUserId());
        assertTrue(StandIn.texts(tabs.getWindow().getDecorView()).contains("会话列表"));
    }
}
