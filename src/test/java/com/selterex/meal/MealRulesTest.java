/*
 * Pins down the rules the meal screens follow. Each test sets up server data or the cart through
 * the helpers of MealTestBase, then drives one screen. The tests cover paging of the order list,
 * stock limits on the plus buttons, the sold-out icon, the cart totals on every bar, how an order
 * is built from the cart, an unpaid payment answer, the old MealFragment page, recovery from a
 * failed refresh, and screens destroyed mid-load. State is shared through Config.mealClassifyList,
 * the local cart and the server's store, which several tests edit and then restore. tabs sets
 * Config's categories, and mealPage hosts MealFragment in a bare FragmentActivity.
 */
package com.selterex.meal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.MealDetailActivity;
import com.selterex.activity.MealListAcitivity;
import com.selterex.activity.MealRecommendListActivity;
import com.selterex.activity.MealSuccDetailsActivity;
import com.selterex.activity.MenuActivity;
import com.selterex.activity.PayListActivity;
import com.selterex.bean.ClassifyBean;
import com.selterex.constant.Config;
import com.selterex.fragment.MealFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The rules the meal screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MealRulesTest extends MealTestBase {

    @Test
    public void pagingStopsAfterTheLastPageAndRestartsOnReload() throws Exception {
        StandIn.login("13700060101");
        // Eleven orders make one full page of 10 plus one more row, so the first pull up brings 11
        // rows and the second finds nothing left.
        for (int i = 0; i < 11; i++) {
            order("7", 1);
        }
        MenuActivity menu = open(MenuActivity.class);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) menu.findViewById(R.id.lv_menu_activity_menulist);
        final ListView list = (ListView) ptr.getRefreshableView();
        StandIn.await(() -> rows(list) == 10);
        // Pulling up (true) loads the next page; pulling down (false) reloads from the first page,
        // as the row counts below show.
        pull(ptr, true);
        StandIn.await(() -> rows(list) == 11);
        pull(ptr, true);
        assertEquals("已经是全部餐单了！", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(list));
        pull(ptr, false);
        StandIn.await(() -> rows(list) == 10);
        // After the reload the end-of-list state must be reset, so pulling up loads the eleventh
        // row again.
        pull(ptr, true);
        StandIn.await(() -> rows(list) == 11);
    }

    @Test
    public void plusStopsAtTheStockLeft() throws Exception {
        // 宫保鸡丁饭 has 2 left on G101 today.
        MealRecommendListActivity list = open(MealRecommendListActivity.class, "catId", "9");
        final ListView rows = list(list, R.id.ptrl_recommend_list_listview);
        StandIn.await(() -> rows(rows) == 4);
        // Three taps against a stock of 2: the third tap is refused with the toast, and the count
        // stays at 2.
        for (int i = 0; i < 3; i++) {
            row(rows, 1).findViewById(R.id.iv_item_recommend_list_shop_car_buy).performClick();
            slow();
        }
        assertEquals("此商品剩余库存只有2份了!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(row(rows, 1), R.id.tv_item_recommend_list_shop_car_buy_num));
        assertEquals(2, cart().get(0).getGoodsBuyNumer());

        // A different user opens the confirm screen while the cart still holds those 2, so its
        // plus button hits the same limit.
        StandIn.login("13700060102");
        ShadowToast.reset();
        MealConfirmActivity confirm = open(MealConfirmActivity.class);
        row((ListView) confirm.findViewById(R.id.lv_meal_confirm_goods), 0).findViewById(R.id.iv_meal_confirm_item_add).performClick();
        assertEquals("此商品剩余库存只有2份了!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cart().get(0).getGoodsBuyNumer());
        // 50.00 is the two portions in the cart, which works out to 25.00 each.
        assertEquals("合计：¥50.00", text(confirm, R.id.tv_meal_confirm_total_price));
    }

    @Test
    public void stockIconFollowsTheScreensOwnGoods() throws Exception {
        // 香卤鸡腿 (3 a day on G102) is sold out; adding an "also viewed" goods keeps its icon sold out.
        train("G102", 0);
        StandIn.login("13700060103");
        // Ordering 3 of goods 12 uses up its 3 a day, so the detail screen opens with the sold-out
        // icon.
        order("12", 3);
        MealDetailActivity a = open(MealDetailActivity.class, "trainGoodsId", "12", "goodsId", "201");
        final AbsListView also = (AbsListView) a.findViewById(R.id.gv_meal_detail_recommend_list);
        StandIn.await(() -> also.getAdapter().getCount() > 0);
        ImageView add = (ImageView) a.findViewById(R.id.iv_meal_detail_add_cart);
        // getCreatedFromResId tells which mipmap the drawable came from, so the icon is compared
        // by resource rather than by pixels.
        assertEquals(R.mipmap.icon_shop_car_no, shadowOf(add.getDrawable()).getCreatedFromResId());
        // Adding a recommended goods to the cart must not switch the main goods' icon back to in
        // stock.
        row(also, 0).findViewById(R.id.iv_item_grid_meal_shop_car_buy).performClick();
        assertEquals(1, cart().size());
        assertEquals(R.mipmap.icon_shop_car_no, shadowOf(add.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void everyCartBarShowsTheTotalOfTheCart() throws Exception {
        // Goods 1 twice and goods 8 three times make 5 items, whose prices add up to 84.0.
        cart("1", 2, "8", 3);
        Config.mealClassifyList = new ArrayList<ClassifyBean>();
        MealListAcitivity list = open(MealListAcitivity.class);
        assertEquals("5", text(list, R.id.tv_activity_meal_list_action_bar_goods_buy_num));
        assertEquals("¥84.0", text(list, R.id.tv_activity_meal_list_action_bar_price));
        MealRecommendListActivity recommend = open(MealRecommendListActivity.class, "catId", "9");
        assertEquals("5", text(recommend, R.id.tv_recommend_list_action_bar_goods_buy_num));
        assertEquals("¥84.0", text(recommend, R.id.tv_recommend_list_action_bar_price));
        // The detail screen fills its bar after its reply arrives, hence the wait on the name
        // first.
        MealDetailActivity detail = open(MealDetailActivity.class, "trainGoodsId", "3");
        StandIn.await(() -> "鱼香肉丝饭".equals(text(detail, R.id.tv_meal_detail_name)));
        assertEquals("5", text(detail, R.id.tv_meal_detail_cart_count));
        assertEquals("¥84.0", text(detail, R.id.tv_meal_detail_total_price));
        StandIn.login("13700060104");
        MealConfirmActivity confirm = open(MealConfirmActivity.class);
        // The confirm screen shows the same total formatted with two decimals.
        assertEquals("合计：¥84.00", text(confirm, R.id.tv_meal_confirm_total_price));
    }

    @Test
    public void theOrderIsBuiltFromTheCart() throws Exception {
        train("G101", 1);
        StandIn.login("13700060105");
        MealConfirmActivity empty = open(MealConfirmActivity.class);
        int before = store.orders.size();
        // Nothing is in the cart yet, so submit is refused and store.orders keeps its size, as the
        // before + 1 check below confirms.
        empty.findViewById(R.id.btn_meal_confirm_submit).performClick();
        assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());

        // Two 宫保鸡丁饭 in the cart, then someone else buys one of the two left: the order is refused.
        cart("1", 1, "2", 2);
        StandIn.login("13700060106");
        order("2", 1);
        assertEquals(before + 1, store.orders.size());
        StandIn.login("13700060105");
        final MealConfirmActivity a = open(MealConfirmActivity.class);
        pickDestination(a, 3);
        a.findViewById(R.id.btn_meal_confirm_submit).performClick();
        StandIn.await(() -> "此商品剩余库存只有1份了!".equals(ShadowToast.getTextOfLatestToast()));
        // The refused order adds nothing to the store and leaves both cart lines in place.
        assertEquals(before + 1, store.orders.size());
        assertEquals(2, cart().size());

        // Minus on the second line drops goods 2 from 2 to 1, which brings the total to 55.00.
        row((ListView) a.findViewById(R.id.lv_meal_confirm_goods), 1).findViewById(R.id.iv_meal_confirm_item_remove).performClick();
        assertEquals("合计：¥55.00", text(a, R.id.tv_meal_confirm_total_price));
        Intent next = submitToPay(a);
        JSONObject order = orderOf(next);
        assertEquals("55.00", order.getString("goodsAmount"));
        assertEquals("55.00", order.getString("realPayAmount"));
        assertEquals("55.00", next.getStringExtra("totalPrice"));
        assertEquals(2, order.getIntValue("goodsCount"));
        assertEquals("上海虹桥", order.getString("endStation"));
        assertEquals(date(1), order.getString("startDate"));
        // Goods lines follow the cart order, and each carries its own quantity.
        JSONArray lines = order.getJSONArray("goodsList");
        assertEquals("红烧牛肉饭", lines.getJSONObject(0).getString("goodsName"));
        assertEquals(1, lines.getJSONObject(0).getIntValue("goodsNum"));
        assertEquals("宫保鸡丁饭", lines.getJSONObject(1).getString("goodsName"));
        assertEquals(1, lines.getJSONObject(1).getIntValue("goodsNum"));
    }

    @Test
    public void anUnpaidAnswerLeavesTheOrderToPay() throws Exception {
        StandIn.login("13700060107");
        // Two orders by two users: theirs belongs to the first user, and sn belongs to the second,
        // who stays signed in.
        String theirs = order("5", 1);
        StandIn.login("13700060108");
        final String sn = order("9", 1);

        // From the order detail, as a user retries: no goods names are passed.
        final MealSuccDetailsActivity detail = open(MealSuccDetailsActivity.class, "orderSn", sn);
        StandIn.await(() -> "去支付".equals(text(detail, R.id.btn_action)));
        detail.findViewById(R.id.btn_action).performClick();
        PayListActivity pay = StandIn.follow(PayListActivity.class);
        assertEquals("应付金额：¥15.00", text(pay, R.id.tv_pay_list_total_price));
        // With Alipay the server leaves the order unpaid, so the app returns to order detail still
        // offering 去支付, with payStatus 0 in the store.
        pay.findViewById(R.id.rl_pay_list_alipay).performClick();
        final MealSuccDetailsActivity again = StandIn.follow(MealSuccDetailsActivity.class);
        StandIn.await(() -> "去支付".equals(text(again, R.id.btn_action)));
        assertEquals("支付状态:未支付", text(again, R.id.tv_paystatus));
        assertEquals(0, store.order(sn).getIntValue("payStatus"));

        // Someone else's order: refused with the stand-in's message, nothing opens.
        PayListActivity wrong = open(PayListActivity.class, "orderSn", theirs, "totalPrice", "5.00");
        wrong.findViewById(R.id.rl_pay_list_wechat).performClick();
        StandIn.await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StandIn.nextStarted());
    }

    /** The home tab's categories as Config keeps them: one per catId, in order. */
    private static void tabs(String... catIds) {
        // The list is replaced, not appended to, so only the given categories are present.
        Config.mealClassifyList = new ArrayList<ClassifyBean>();
        for (String catId : catIds) {
            ClassifyBean tab = new ClassifyBean();
            tab.setCatId(catId);
            tab.setName("分类" + catId);
            tab.setType("0");
            Config.mealClassifyList.add(tab);
        }
    }

    /** The old meal page (MealFragment) in a host screen. */
    private static ActivityController<FragmentActivity> mealPage() {
        // visible() attaches the window so that the fragment's views are laid out and can be
        // clicked.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        // commitNow adds the fragment synchronously, so its views exist by the time this returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MealFragment()).commitNow();
        return host;
    }

    @Test
    public void oldMealPageShowsAndKeepsTheFocusedCategory() throws Exception {
        // The server lists 小吃 first, so its goods are the first shown.
        JSONObject meals = store.seed.getJSONArray("categories").getJSONObject(0);
        // Raising the first category's sort to 5 lets 小吃 come first; the finally block sets it
        // back to 1 so later tests see the seed order.
        meals.put("sort", 5);
        ActivityController<FragmentActivity> host = mealPage();
        final ListView list = list(host.get(), R.id.ptrlv_meal_goods_listview);
        try {
            StandIn.await(() -> rows(list) == 3);
        } finally {
            meals.put("sort", 1);
        }
        assertEquals("香卤鸡腿", text(row(list, 0), R.id.tv_item_meal_goods_info_name));

        // Adding one: the price counts up when the flight ends, and its layer leaves the window.
        ViewGroup decor = (ViewGroup) host.get().getWindow().getDecorView();
        // Counts the decor's children before the add, so that the removal of the flight layer can
        // be checked.
        int layers = decor.getChildCount();
        row(list, 0).findViewById(R.id.iv_item_meal_goods_info_add).performClick();
        later(1000);
        // After 1000 ms the price shows the one goods at 12.0, and the decor is back to its
        // earlier child count.
        assertEquals("¥12.0", text(host.get(), R.id.tv_meal_shop_price));
        assertEquals(layers, decor.getChildCount());

        // Back from the confirm bar the page starts over once; a later resume keeps the chosen category.
        host.get().findViewById(R.id.rl_meal_shop_price_confirm).performClick();
        // With no user signed in, the confirm bar leads to LoginActivity.
        started(LoginActivity.class);
        // A pause and resume replays returning from that screen.
        host.pause().resume();
        StandIn.settle();
        RecyclerView tabs = (RecyclerView) host.get().findViewById(R.id.recycler_meal_classify);
        lay(tabs);
        // Clicking the tab at position 1 switches the list to the category that starts with 矿泉水.
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_meal_classify_name).performClick();
        StandIn.settle();
        assertEquals("矿泉水", text(row(list, 0), R.id.tv_item_meal_goods_info_name));
        // A second resume must keep that category, showing the same 3 rows with 矿泉水 still first.
        host.pause().resume();
        StandIn.settle();
        assertEquals(3, rows(list));
        assertEquals("矿泉水", text(row(list, 0), R.id.tv_item_meal_goods_info_name));
    }

    @Test
    public void aGoodRefreshHidesTheNoDataImageAgain() throws Exception {
        tabs("3");
        MealListAcitivity a = open(MealListAcitivity.class);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) a.findViewById(R.id.ptrg_fragment_meal_list_gridview);
        final AbsListView grid = (AbsListView) ptr.getRefreshableView();
        StandIn.await(() -> grid.getAdapter().getCount() == 3);
        View noData = a.findViewById(R.id.iv_meal_list_no_data);
        // The network drops during one pull down and is back for the next.
        System.setProperty("selterex.server", "http://127.0.0.1:1/");
        try {
            pull(ptr, false);
            StandIn.settle();
        } finally {
            StandIn.server();
        }
        assertEquals(View.VISIBLE, noData.getVisibility());
        // With the server back, a successful pull down fills the grid again and must hide the
        // image.
        pull(ptr, false);
        StandIn.settle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void screensLeftWhileTheyLoadStayQuiet() throws Exception {
        // The old meal page, left before its first reply comes.
        mealPage().pause().stop().destroy();
        // The page is already destroyed when its late reply is handled here; the test passes only
        // if that handling does not throw.
        StandIn.settle();

        // The goods list, left within a second of a pull down, before its reply comes.
        tabs("3");
        ActivityController<MealListAcitivity> a = Robolectric.buildActivity(MealListAcitivity.class).setup().visible();
        StandIn.settle();
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) a.get().findViewById(R.id.ptrg_fragment_meal_list_gridview);
        // The pull-down listener is read by reflection so the refresh can start without a touch
        // gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullDownToRefresh(ptr);
        a.pause().stop().destroy();
        // Waits past the one-second mark so that anything the pull scheduled runs against the
        // destroyed screen without throwing.
        later(1100);
        StandIn.settle();
    }
}
