/*
 * Robolectric tests of the train-ticket flow. The scan entry points end in an "引擎过期" toast with no
 * screen started, while a TicketInfo built through TicketUtil from hand-made CardInfo fields is
 * confirmed on TicketInfoActivity. The tests then check the screen that opens, the saved
 * preferences and the records in the server Store. Helpers chain: ticket builds the info, confirm
 * opens and confirms it and returns the next started intent (or null when a rescan dialog
 * appears), and trip launches CurrentMileageActivity from that intent. Each test starts from
 * reset, and the OpenedScreens rule unregisters opened screens from the EventBus afterwards.
 */
package com.selterex.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.StandInChatActivity;
import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.CurrentMileageActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.MyMileageActivity;
import com.selterex.activity.SweepTicketHtmlAcitivity;
import com.selterex.activity.TicketInfoActivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.bean.TicketInfo;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.data.BusEventMsg;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.TicketUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import server.Store;

/** Scanning a ticket and the current trip's mileage, then the engine refusal and the meCode branches. */
@RunWith(RobolectricTestRunner.class)
public class TicketTripTest {
    /**
     * The Robolectric application, used as the Context for preferences, intents and TicketUtil.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Date per test instance, so the ticket time, the saved departure date and the chat group
     * key all derive from the same instant, even if the test runs across midnight.
     */
    private final Date now = new Date();

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    @Before
    public void reset() throws Exception {
        // The same StandIn.server() call later hands out the Store that the tests assert on.
        StandIn.server();
        // A fresh UserBean drops any login left in Config.user by an earlier test.
        Config.user = new UserBean();
        // Blanks the preferences that a confirm writes or reads; userinfo_cxcc later holds the
        // train number and userinfo_cxfcsj the departure date, as the first test asserts.
        for (String key : new String[]{"userinfo_cxcc", "userinfo_cxfcsj", "userinfo_userid", "userinfo_phone"}) {
            SharedPHelper.putValue(app, key, "");
        }
        // Without this, a toast from an earlier test would be seen by getTextOfLatestToast, and
        // confirmFollowsTheMeCode asserts null after its first trip.
        ShadowToast.reset();
        // Each nextStarted call takes one queued intent, so looping until null empties the queue
        // and later checks see only this test's launches.
        while (StandIn.nextStarted() != null) {
            // drop screens started by an earlier test
        }
    }

    /** The ticket as TicketUtil turns a scan result into it (the scan itself stays refused by the engine). */
    private TicketInfo ticket(String train, String from, String to) {
        Map<TFieldID, String> fields = new EnumMap<TFieldID, String>(TFieldID.class);
        fields.put(TFieldID.TIC_NUM, train);
        // Stations carry the "站" suffix, which the ticket screen shows; the stored record's remark
        // shows them without it.
        fields.put(TFieldID.TIC_START, from + "站");
        fields.put(TFieldID.TIC_END, to + "站");
        // Year, month and day without leading zeros, then the time on a 24-hour clock.
        fields.put(TFieldID.TIC_TIME, new SimpleDateFormat("yyyy年M月d日 HH:mm").format(now));
        fields.put(TFieldID.TIC_SEAT, "05车12A号");
        fields.put(TFieldID.TIC_NAME, "张三");
        // The CardInfo travels under "cardinfo", the extra that setTicketInfo reads from the
        // intent.
        return TicketUtil.getInstance(app).setTicketInfo(new Intent().putExtra("cardinfo", new CardInfo(fields)));
    }

    /**
     * The cancel test calls code "1" a paper ticket and "0" an electronic one;
     * confirmFollowsTheMeCode shows the two codes taking different branches for the same ticket.
     */
    private TicketInfoActivity ticketScreen(TicketInfo info, String code) {
        Intent intent = new Intent(app, TicketInfoActivity.class).putExtra("info", info).putExtra("code", code);
        return screens.opened(Robolectric.buildActivity(TicketInfoActivity.class, intent).setup().get());
    }

    private static String started() throws Exception {
        // A one-element array lets the lambda store the intent it polls, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = StandIn.nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Confirms the ticket on its screen; returns the screen that opens then, or null when it asks to rescan. */
    private Intent confirm(TicketInfo info, String code) throws Exception {
        ticketScreen(info, code).findViewById(R.id.sure).performClick();
        Intent[] next = new Intent[1];
        // Stops at whichever comes first; when the rescan dialog wins, next[0] is left null and
        // confirm returns null.
        StandIn.await(() -> (next[0] = StandIn.nextStarted()) != null || rescanAsked() != null);
        return next[0];
    }

    private static String rescanAsked() {
        // Reads tv_content of the newest dialog; a dialog without that view gives null.
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        return text == null ? null : text.getText().toString();
    }

    private CurrentMileageActivity trip(Intent intent) {
        assertEquals(CurrentMileageActivity.class.getName(), intent.getComponent().getClassName());
        // Clearing here means a toast asserted after trip was shown while the trip screen was
        // being created, such as the "该行程已记录" on the second identical confirm.
        ShadowToast.reset();
        return screens.opened(Robolectric.buildActivity(CurrentMileageActivity.class, intent).setup().get());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scanPageIsRefusedByTheEngineAndAReturnedTicketRecordsTheTrip() throws Exception {
        MainActivity main = screens.home();
        // The home's train bar holds the focus; Robolectric's getCurrentFocus only reports what it is told.
        shadowOf(main).setCurrentFocus(main.getWindow().getDecorView().findFocus());
        main.findViewById(R.id.im_home_generalize_first_entry).performClick();
        SweepTicketHtmlAcitivity page = screens.opened(StandIn.follow(SweepTicketHtmlAcitivity.class));
        WebView web = (WebView) page.findViewById(R.id.wv_html);
        assertEquals("file:///android_asset/star/star.html", shadowOf(web).getLastLoadedUrl());
        // Reporting 100 percent progress through the captured WebChromeClient is what makes
        // tv_text visible for the scan tap.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        TextView scan = (TextView) page.findViewById(R.id.tv_text);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        assertEquals("引擎过期", ShadowToast.getTextOfLatestToast());
        // The refused scan starts no screen at all.
        assertNull(StandIn.nextStarted());

        // Logging in only after the refused scan; the ticket screen is then built straight from a
        // TicketInfo.
        StandIn.login("13700070011");
        TicketInfoActivity screen = ticketScreen(ticket("G101", "北京南", "南京南"), "1");
        // The first eight texts of the screen's view tree, in order: start station, train, end
        // station, time, then the train and seat labels with their values.
        assertEquals("[北京南站, G101, 南京南站, " + new SimpleDateFormat("yyyy年M月d日 HH:mm").format(now) + ", 车次:, G101, 座位:, 05车12A号]",
                StandIn.texts(screen.findViewById(R.id.tv_start_place).getRootView()).subList(0, 8).toString());
        screen.findViewById(R.id.sure).performClick();

        assertEquals(CurrentMileageActivity.class.getName(), started());
        assertEquals("G101", SharedPHelper.getValue(app, "userinfo_cxcc"));
        // The saved date uses yyyy-M-d, not the ticket's printed form.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(now), SharedPHelper.getValue(app, "userinfo_cxfcsj"));
        Store store = StandIn.server().store();
        // The newest record is the last in the list.
        JSONObject record = store.mileageRecords.get(store.mileageRecords.size() - 1);
        assertEquals("13700070011", record.getString("mobile"));
        assertEquals("G101 北京南-南京南", record.getString("remark"));
        // G101 北京南 to 南京南 is recorded as 1023; the trip screen shows the same number for the
        // reverse journey.
        assertEquals(1023, record.getIntValue("mileage"));
    }

    @Test
    public void tripScreenShowsMileageAndOffersChatMyMileageAndShare() throws Exception {
        StandIn.login("13700070012");
        CurrentMileageActivity screen = trip(confirm(ticket("G102", "南京南", "北京南"), "1"));
        assertEquals("1023", text(screen, R.id.tv_mileage_number));
        assertEquals("起点:南京南", text(screen, R.id.tv_origin_point));
        assertEquals("终点:北京南", text(screen, R.id.tv_end_point));

        screen.findViewById(R.id.iv_share).performClick();
        assertEquals("敬请期待!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_my_mileage).performClick();
        assertEquals(MyMileageActivity.class.getName(), started());
        screen.findViewById(R.id.iv_chat).performClick();
        StandInChatActivity chat = StandIn.follow(StandInChatActivity.class);
        Store store = StandIn.server().store();
        // Group keys are the train number and the zero-padded date joined by "|".
        String group = store.imGroups.get("G102|" + new SimpleDateFormat("yyyy-MM-dd").format(now));
        assertEquals("群聊 " + group, chat.getTitle().toString());
        assertTrue(store.imMembers.get(group).contains("13700070012"));
    }

    @Test
    public void confirmFollowsTheMeCode() throws Exception {
        StandIn.login("13700070013");
        trip(confirm(ticket("D301", "北京", "济南"), "1"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The same ticket with code "1" still opens the trip screen, but it also toasts that the
        // trip is already recorded.
        trip(confirm(ticket("D301", "北京", "济南"), "1"));
        assertEquals("该行程已记录", ShadowToast.getTextOfLatestToast());
        // With code "0" the duplicate ticket instead brings up the rescan dialog, and no screen
        // starts.
        assertNull(confirm(ticket("D301", "北京", "济南"), "0"));
        assertEquals("该行程已记录\n是否重新扫票?", rescanAsked());
        // Swapping the stations on D301 is rejected as a station not on that train.
        assertNull(confirm(ticket("D301", "济南", "北京"), "1"));
        assertEquals("车站不在该车次\n是否重新扫票?", rescanAsked());
        // A code "0" ticket that is not a duplicate returns to MainActivity and still saves the
        // train number.
        assertEquals(MainActivity.class.getName(), confirm(ticket("G101", "济南西", "上海虹桥"), "0").getComponent().getClassName());
        assertEquals("G101", SharedPHelper.getValue(app, "userinfo_cxcc"));

        // With user id and phone blank, the trip screen still opens but toasts that login is
        // needed to earn mileage.
        SharedPHelper.putValue(app, "userinfo_userid", "");
        SharedPHelper.putValue(app, "userinfo_phone", "");
        trip(confirm(ticket("G102", "上海虹桥", "南京南"), "1"));
        assertEquals("登录后才能积累里程", ShadowToast.getTextOfLatestToast());
    }

    /** Records the bus events the ticket screen posts. */
    public static class Events {
        public final List<Integer> ids = new ArrayList<Integer>();

        /**
         * EventBus delivers a BusEventMsg here on the main thread by this method name, and each id
         * is kept in arrival order.
         */
        public void onEventMainThread(BusEventMsg msg) {
            ids.add(msg.getId());
        }
    }

    @Test
    public void cancelAndBackRecordNothingAndAskForARescan() throws Exception {
        StandIn.login("13700070014");
        int records = StandIn.server().store().mileageRecords.size();
        Events events = new Events();
        // Events is not a screen, so it is unregistered in finally rather than by the rule, even
        // when a wait fails.
        EventBus.getDefault().register(events);
        try {
            TicketInfoActivity paper = ticketScreen(ticket("G101", "北京南", "上海虹桥"), "1");
            paper.findViewById(R.id.cancel).performClick();
            StandIn.await(paper::isFinishing);
            TicketInfoActivity electronic = ticketScreen(ticket("G101", "北京南", "上海虹桥"), "0");
            // The back key goes straight to onKeyDown, not through a dispatched key event.
            electronic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            StandIn.await(electronic::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Cancel posts 5 and back posts 3, and nothing else is posted.
        assertEquals(Arrays.asList(5, 3), events.ids);
        // Neither way out writes a mileage record or a train number.
        assertEquals(records, StandIn.server().store().mileageRecords.size());
        assertEquals("", SharedPHelper.getValue(app, "userinfo_cxcc"));
    }

    @Test
    public void theEngineRefusesEveryScanFromTheTrainPicker() throws Exception {
        TrainInfoActivity picker = screens.opened(Robolectric.buildActivity(TrainInfoActivity.class).setup().get());
        picker.findViewById(R.id.iv_sweep_ticket).performClick();
        assertEquals("引擎过期", ShadowToast.getTextOfLatestToast());
        assertNull(StandIn.nextStarted());
        // Called directly, startSweepTicket returns null as well.
        assertNull(TicketUtil.getInstance(app).startSweepTicket());
    }
}
