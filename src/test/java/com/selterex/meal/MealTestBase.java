package com.selterex.meal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.PayListActivity;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.presenter.MealConfirmPresenter;
import com.selterex.presenter.MealListPresenter;
import com.selterex.utils.SharedPHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.Store;

/**
 * Shared set-up of the meal tests: a chosen train G101 for today as TrainInfoActivity stores it, an empty cart,
 * the bus events seen, and small helpers that drive the app's own presenters and views.
 */
public abstract class MealTestBase {
    protected Application app;
    protected Store store;
    protected final List<BusEventMsg> events = new ArrayList<BusEventMsg>();

    @Before
    public void setUp() throws Exception {
        store = StandIn.server().store();
        app = RuntimeEnvironment.getApplication();
        Config.user = new UserBean();
        train("G101", 0);
        DBManager.getInstance(app).cleanAllmealList();
        DBManager.getInstance(app).closeDB();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        DBManager.getInstance(app).closeDB();
    }

    public void onEventMainThread(BusEventMsg msg) {
        events.add(msg);
    }

    /** The chosen train, as TrainInfoActivity stores it: number and date (today + days). */
    protected void train(String number, int days) {
        SharedPHelper.putValue(app, "userinfo_cxcc", number);
        SharedPHelper.putValue(app, "userinfo_cxfcsj", date(days));
    }

    protected static String date(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Starts a screen with string or int extras given as key, value pairs. */
    protected <T extends Activity> T open(Class<T> type, Object... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The list inside a pull-to-refresh view. */
    protected static ListView list(Activity a, int id) {
        return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
    }

    /** Waits until the app starts a screen, checks it is of that class, and returns its intent. */
    protected static Intent started(Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = StandIn.nextStarted()) != null);
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The adapter rows of a list, header and footer rows left out. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits out the screens' double-tap guard (500 ms of wall-clock time). */
    protected static void slow() throws Exception {
        Thread.sleep(510);
        later(10);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lays a view out so a list builds its rows. */
    protected static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 8000);
    }

    /** Row i of the adapter shown by a list (header rows skipped). */
    protected static View row(AbsListView list, int i) {
        lay(list);
        int first = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        return list.getChildAt(first + i - list.getFirstVisiblePosition());
    }

    /** Ends a pull on a pull-to-refresh view: calls the listener the screen set, as the view does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        if (up) {
            l.onPullUpToRefresh(view);
        } else {
            l.onPullDownToRefresh(view);
        }
        later(1100);
    }

    /** A handler that keeps the presenter messages it gets. */
    protected static class Got extends Handler {
        final List<Integer> whats = new ArrayList<Integer>();
        final List<Object> objs = new ArrayList<Object>();

        Got() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
            objs.add(msg.obj);
        }

        Object await(final int what) throws Exception {
            StandIn.await(() -> whats.contains(what));
            return objs.get(whats.indexOf(what));
        }
    }

    /** Opens the destination picker of the confirm screen and taps station index. */
    protected static void pickDestination(final MealConfirmActivity a, int index) throws Exception {
        a.findViewById(R.id.tv_meal_confirm_destination).performClick();
        StandIn.await(() -> a.getSupportFragmentManager().findFragmentByTag("destination") != null);
        DialogFragment pick = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("destination");
        ListView stations = (ListView) pick.getDialog().findViewById(R.id.list_view);
        stations.performItemClick(row(stations, index), index, 0);
    }

    /** Submits the confirm screen's order and waits for the pay screen; its intent. */
    protected static Intent submitToPay(MealConfirmActivity a) throws Exception {
        a.findViewById(R.id.btn_meal_confirm_submit).performClick();
        return started(PayListActivity.class);
    }

    /** The stand-in's order that a pay screen was opened for. */
    protected JSONObject orderOf(Intent pay) {
        return store.order(pay.getStringExtra("orderSn"));
    }

    /** A goods of the chosen train as the detail screen loads it. */
    protected MealGoodsBean goods(String trainGoodsId) throws Exception {
        Got got = new Got();
        MealListPresenter p = new MealListPresenter(app, null, null);
        p.setHandler(got);
        p.getMealGoodsDetail("trainGoodsId", trainGoodsId, "trainNum", SharedPHelper.getValue(app, "userinfo_cxcc"),
                "startTime", SharedPHelper.getValue(app, "userinfo_cxfcsj"), "goodsId", "", "packageId", "");
        return (MealGoodsBean) got.await(MealListPresenter.FLAG_MEAL_GOODS_DETAIL);
    }

    /** Puts goods in the cart as the list screens do: pairs of trainGoodsId and count. */
    protected void cart(Object... idCount) throws Exception {
        for (int i = 0; i < idCount.length; i += 2) {
            MealGoodsBean bean = goods((String) idCount[i]);
            bean.setGoodsBuyNumer((Integer) idCount[i + 1]);
            DBManager.getInstance(app).updateGoodsBeanCount(bean);
        }
        DBManager.getInstance(app).closeDB();
    }

    protected List<MealGoodsBean> cart() {
        List<MealGoodsBean> list = DBManager.getInstance(app).queryAllGoodsBean();
        DBManager.getInstance(app).closeDB();
        return list;
    }

    /** Creates an order for the logged-in user with the kvs MealConfirmActivity sends; pairs of trainGoodsId, count. */
    protected String order(Object... idCount) throws Exception {
        JSONArray goods = new JSONArray();
        for (int i = 0; i < idCount.length; i += 2) {
            JSONObject item = new JSONObject(true);
            item.put("trainGoodsId", idCount[i]);
            item.put("goodsId", "");
            item.put("packageId", "");
            item.put("goodsBuyNumer", idCount[i + 1]);
            goods.add(item);
        }
        Got got = new Got();
        MealConfirmPresenter p = new MealConfirmPresenter(app, null, null);
        p.set_handler(got);
        String mobile = SharedPHelper.getValue(app, "userinfo_phone");
        p.getOrderSn("userId", SharedPHelper.getValue(app, "userinfo_userid"), "mobile", mobile,
                "trainNumber", SharedPHelper.getValue(app, "userinfo_cxcc"), "startDate", SharedPHelper.getValue(app, "userinfo_cxfcsj"),
                "goods", goods.toJSONString(), "endStation", "南京南", "carriage", "5", "seatNum", "12A",
                "disMobile", mobile, "invType", "0", "postScript", "");
        return (String) got.await(MealConfirmPresenter.FLAG_ORDER);
    }
}
