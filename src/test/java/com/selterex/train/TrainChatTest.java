package com.selterex.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.Store;

/** Job 2 (train group chat) and job 3 (IM centre), from the home tab and the account tab. */
@RunWith(RobolectricTestRunner.class)
public class TrainChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Screens this test opened; their bus subscriptions end with the test, so later tests' events do not reach them. */
    private final List<Activity> opened = new ArrayList<Activity>();

    private <T extends Activity> T opened(T screen) {
        opened.add(screen);
        return screen;
    }

    @After
    public void unsubscribe() {
        for (Activity screen : opened) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }

    @Before
    public void reset() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
        SharedPHelper.putValue(app, "userinfo_cxcc", "");
        SharedPHelper.putValue(app, "userinfo_cxfcsj", "");
    }

    private MainActivity home() throws Exception {
        MainActivity main = opened(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        StandIn.await(() -> ((RecyclerView) main.findViewById(R.id.recycler_home_meal_list_classify)).getAdapter() != null);
        return main;
    }

    @Test
    public void homeChatEntryPicksATrainThenJoinsItsGroup() throws Exception {
        StandIn.login("13700070001");
        MainActivity main = home();
        main.findViewById(R.id.im_home_generalize_second_entry).performClick();

        TrainInfoActivity picker = opened(StandIn.follow(TrainInfoActivity.class));
        StandIn.await(() -> !"".equals(SharedPHelper.getValue(app, "traininfo_version")));
        picker.findViewById(R.id.cb_train_info_d).performClick();
        for (char c : "301".toCharArray()) {
            ((EditText) picker.findViewById(R.id.et_train_info_train_num)).append(String.valueOf(c));
        }
        picker.findViewById(R.id.btn_train_info_confirm).performClick();

        StandInChatActivity chat = StandIn.follow(StandInChatActivity.class);
        Store store = StandIn.server().store();
        String group = store.imGroups.get("D301|" + today);
        assertEquals("群聊 " + group, chat.getTitle().toString());
        StandIn.await(() -> store.imMembers.get(group).contains("13700070001"));
        assertEquals("D301", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void accountImRowOpensTheConversationList() throws Exception {
        StandIn.login("13700070002");
        SharedPHelper.putValue(app, "userinfo_cxcc", "G101");
        SharedPHelper.putValue(app, "userinfo_cxfcsj", today);
        MainActivity main = home();
        main.findViewById(R.id.btn_tab_account).performClick();
        StandIn.await(() -> main.findViewById(R.id.rl_account_center_im) != null);
        main.findViewById(R.id.rl_account_center_im).performClick();

        FragmentTabs tabs = opened(StandIn.follow(FragmentTabs.class));
        YWIMKit kit = KzlApplication.getIMKitInstance();
        assertEquals("13700070002", kit.getLoginUserId());
        assertTrue(StandIn.texts(tabs.getWindow().getDecorView()).contains("会话列表"));
    }
}
