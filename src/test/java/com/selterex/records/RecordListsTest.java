/*
 * Drives the coupon, mileage, points and ticket screens in Robolectric against data served through
 * StandIn, with the user logged in by phone number or left logged out. Each test opens a screen,
 * uses StandIn.await until the list holds the expected number of data rows, then compares the
 * texts shown. The shared helpers count only adapter rows, so the pull-to-refresh header and
 * footer are left out, and pullUp drives the load-more gesture by hand. confirmTicket feeds
 * mileage records into the server store through the same presenter the ticket screen uses. The
 * paging test seeds eleven records per list and checks the page boundary.
 */
package com.selterex.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AdverActivity;
import com.selterex.activity.CouponActivity;
import com.selterex.activity.MyMileageActivity;
import com.selterex.activity.MyScoreActivity;
import com.selterex.activity.MyTicketActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.presenter.SweepTicketPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Coupons, mileage, points and tickets: the user's records from the stand-in, paged, empty and logged out. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {

    @Before
    public void setUp() throws Exception {
        // Called before any login or seeding, so every test works with the server that
        // StandIn.server() returns; later tests read and change its store.
        StandIn.server();
        // Config.user is static and outlives a test, so a fresh UserBean is set here to make each
        // test start from a logged-out user.
        Config.user = new UserBean();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start, resume and the first layout, and visible() attaches the
        // window, so views have sizes for the touch events in pullUp.
        return Robolectric.buildActivity(screen).setup().visible().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(PullToRefreshListView list) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for its loading
        // header and footer; the wrapped adapter's count is the number of records shown.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The user scrolls to the last row and drags the list up past its footer. */
    private static void pullUp(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // getCount includes the header and footer views, so selecting the second-to-last entry
        // brings the last data row into view; the list can only be pulled up once it is at its
        // end.
        lv.setSelection(lv.getCount() - 2);
        // One second of looper time lets the selection scroll and lay out before the gesture
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float x = list.getWidth() / 2f;
        // The drag starts 10 px above the bottom edge and moves up 60 px in each of 10 steps, so
        // the finger ends 600 px higher, far enough to pass the release threshold.
        float y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Two seconds of looper time let the refresh start, the next page request return and the
        // adapter update before the caller checks the row count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A scanned ticket confirmed (type 1) the way TicketInfoActivity sends it. */
    private static void confirmTicket(String userId, String mobile, String train, String from, String to) throws Exception {
        final List<Object> got = new ArrayList<Object>();
        // Only the handler and sweepTicketAndUploadInfo are used here, so the presenter's other
        // two constructor arguments are left null.
        SweepTicketPresenter presenter = new SweepTicketPresenter(RuntimeEnvironment.getApplication(), null, null);
        presenter.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Records only each message's what, which is enough for the wait below.
                got.add(msg.what);
            }
        });
        // The arguments alternate a field name and its value; station names get the station suffix
        // appended, and the type pair is 1, the confirmed type.
        presenter.sweepTicketAndUploadInfo("code", 1, "userId", userId, "mobile", mobile, "trainNum", train,
                "startStation", from + "站", "endStation", to + "站", "startTime", "2025年5月3日 07:00",
                "trainSeat", "05车12A号", "imageB", "", "personelInfo", "张三", "type", 1);
        // Blocks until the handler has seen a message whose what is 0, so the caller can read the
        // store right after this returns.
        StandIn.await(() -> got.contains(0));
    }

    @Test
    public void couponsShowTheUsersCouponsAndTheRulesPage() throws Exception {
        StandIn.login("13800000000");
        CouponActivity coupons = open(CouponActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_list);
        // Two coupons belong to this user, so the list is complete once two data rows are bound.
        StandIn.await(() -> rows(list) == 2);
        assertEquals(Arrays.asList("¥", "10", "新用户立减券", "满30元可用", "有效期:2025-01-01 - 2030-12-31",
                "¥", "5", "饮品优惠券", "仅限饮品", "有效期:2025-02-01 - 2030-06-30"), StandIn.texts(list));

        coupons.findViewById(R.id.ll_coupon_rules).performClick();
        // Tapping the rules row starts AdverActivity; StandIn.follow builds that started screen so
        // its title and web view can be checked.
        AdverActivity rules = StandIn.follow(AdverActivity.class);
        assertEquals("使用说明", text(rules, R.id.tv_title_text));
        assertEquals("http://app.tripservice.example/weixin/meal/html/thirdpartCashSm.html",
                shadowOf((WebView) rules.findViewById(R.id.wv_adver_content)).getLastLoadedUrl());
    }

    @Test
    public void mileageShowsTheTotalAndTheConfirmedTickets() throws Exception {
        String mobile = "13700090010";
        String userId = StandIn.login(mobile);
        confirmTicket(userId, mobile, "G101", "北京南", "上海虹桥");
        confirmTicket(userId, mobile, "D301", "北京", "南京");
        // Both confirmations must have reached the store for this phone number before the mileage
        // screen asks for them.
        assertEquals(2, StandIn.server().store().mileageRecords.stream().filter(r -> mobile.equals(r.getString("mobile"))).count());

        MyMileageActivity mileage = open(MyMileageActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) mileage.findViewById(R.id.lv_mileage_record);
        StandIn.await(() -> rows(list) == 2);
        // The total is the sum of the two rows' mileage values: 1318 + 1157 = 2475.
        assertEquals("2475", text(mileage, R.id.tv_all_mileage_value));
        List<String> shown = StandIn.texts(list);
        // containsAll is used instead of equality, so the order of the two rows does not matter.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("G101 北京南-上海虹桥", "1318", "D301 北京-南京", "1157")));
    }

    @Test
    public void pointsShowTheBalanceAndTheRecords() throws Exception {
        StandIn.login("13800000000");
        MyScoreActivity score = open(MyScoreActivity.class);
        PullToRefreshListView list = (PullToRefreshListView) score.findViewById(R.id.lv_score_record);
        StandIn.await(() -> rows(list) == 3);
        assertEquals("80", text(score, R.id.tv_all_score_value));
        assertEquals(Arrays.asList("积分兑换", "2025-03-05 18:00", "-50", "订餐奖励", "2025-02-10 12:30", "+30",
                "注册奖励", "2025-01-01 09:00", "+100"), StandIn.texts(list));
    }

    @Test
    public void ticketsShowTheirRowsAndOpenTheirLink() throws Exception {
        StandIn.login("13800000000");
        MyTicketActivity tickets = open(MyTicketActivity.class);
        ListView list = (ListView) tickets.findViewById(R.id.lv_ticket);
        // The ticket screen uses a plain ListView with no header or footer, so its adapter count
        // is the row count.
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        // Each row shows the ticket's type, then its name.
        assertEquals(Arrays.asList("兑换券", "咖啡兑换券", "有效日期:2025-01-01 - 2030-06-30", "券号:", "CF-0002", "卡密:", "pw2468",
                "贵宾厅", "候车室贵宾券", "有效日期:2025-01-01 - 2030-12-31", "券号:", "VIP-0001", "兑换码:", "88661234"),
                StandIn.texts(list));
        assertEquals("兑换券", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ticket_type)).getText().toString());

        // Tapping the second row starts nothing; tapping the first row opens an AdverActivity
        // titled with the ticket name and loading its goods page.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertNull(StandIn.nextStarted());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AdverActivity page = StandIn.follow(AdverActivity.class);
        assertEquals("咖啡兑换券", text(page, R.id.tv_title_text));
        assertEquals(StandIn.server().baseUrl() + "goods/303.html",
                shadowOf((WebView) page.findViewById(R.id.wv_adver_content)).getLastLoadedUrl());
    }

    // ---- the rules these screens rest on ----

    @Test
    public void pullingUpLoadsTheNextPageUntilTheLast() throws Exception {
        String mobile = "13700090020";
        StandIn.login(mobile);
        // Eleven records of each kind for a phone number no other test uses: one more than a full
        // first page of ten.
        for (int k = 1; k <= 11; k++) {
            StandIn.server().store().seed.getJSONArray("coupons").add(JSONObject.parseObject("{\"phone\":\"" + mobile
                    + "\",\"name\":\"券" + k + "\",\"amount\":\"1\",\"remark\":\"\",\"createTime\":\"2025-01-01\",\"endTime\":\"2030-01-01\"}"));
            // Each record gets a different day so the eleven rows are distinct.
            StandIn.server().store().mileageRecords.add(JSONObject.parseObject("{\"mobile\":\"" + mobile
                    + "\",\"remark\":\"G101 北京南-济南西\",\"mileage\":406,\"updateTime\":\"2025-01-" + (10 + k) + " 08:00\"}"));
            StandIn.server().store().seed.getJSONArray("scoreRecords").add(JSONObject.parseObject("{\"mobile\":\"" + mobile
                    + "\",\"remark\":\"订餐奖励\",\"lastJobDate\":\"2025-01-" + (10 + k) + " 12:00\",\"integralRecord\":10}"));
        }
        pageToTheEnd(open(CouponActivity.class), R.id.lv_coupon_list);
        pageToTheEnd(open(MyMileageActivity.class), R.id.lv_mileage_record);
        pageToTheEnd(open(MyScoreActivity.class), R.id.lv_score_record);
    }

    private static void pageToTheEnd(Activity screen, int listId) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(listId);
        // The first request returns a page of ten rows.
        StandIn.await(() -> rows(list) == 10);
        pullUp(list);
        // The first pull-up loads the eleventh and last record: 10 + 1 = 11.
        StandIn.await(() -> rows(list) == 11);
        // Old toasts are cleared so the next check sees only the toast raised by the second
        // pull-up.
        ShadowToast.reset();
        pullUp(list);
        // With every record already shown, the second pull-up shows the end-of-data toast and adds
        // no rows.
        assertEquals("已经是全部的数据了!", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(list));
    }

    @Test
    public void emptyListsShowTheEmptyPicture() throws Exception {
        StandIn.login("13700090030");
        CouponActivity coupons = open(CouponActivity.class);
        StandIn.await(() -> coupons.findViewById(R.id.iv_flag_image).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.tv_flag_text).getVisibility());
        // An empty coupon list also turns off pulling, so there is nothing left to refresh or
        // page.
        assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) coupons.findViewById(R.id.lv_coupon_list)).getMode());

        MyTicketActivity tickets = open(MyTicketActivity.class);
        StandIn.await(() -> tickets.findViewById(R.id.iv_flag_iamge).getVisibility() == View.VISIBLE);

        MyScoreActivity score = open(MyScoreActivity.class);
        PullToRefreshListView scores = (PullToRefreshListView) score.findViewById(R.id.lv_score_record);
        // The score screen shows its empty state by disabling pulling, with no data rows bound.
        StandIn.await(() -> scores.getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(0, rows(scores));
    }

    @Test
    public void mileageAsksALoggedOutUserToLogIn() throws Exception {
        // No login before opening: Config.user is the fresh UserBean from setUp.
        MyMileageActivity mileage = open(MyMileageActivity.class);
        // The toast is shown while the screen opens, so it can be read without waiting.
        assertEquals("登录之后才能积里程!", ShadowToast.getTextOfLatestToast());
        // Letting the looper run confirms that no request fills the list afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rows((PullToRefreshListView) mileage.findViewById(R.id.lv_mileage_record)));
    }
}
