/*
 * Robolectric tests drive each meal screen as a user would: they open an activity with extras
 * through open, click views found by id, and wait with StandIn.await until asynchronous loads
 * reach adapters or text views. State carries across steps in four places: the cart database read
 * back by cart(), the order store of StandIn's server, the EventBus events collected by the base
 * class, and static Config fields. Login, cart contents and orders are set up before the screen
 * that needs them is opened. Repeated taps are spaced with slow() to get past the screens'
 * double-tap guard, and pulls call the screen's own refresh listener through pull().
 */
package com.selterex.meal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.MealDetailActivity;
import com.selterex.activity.MealDetailOldActivity;
import com.selterex.activity.MealListAcitivity;
import com.selterex.activity.MealRecommendListActivity;
import com.selterex.activity.MealSuccDetailsActivity;
import com.selterex.activity.MenuActivity;
import com.selterex.activity.MenuOldActivity;
import com.selterex.activity.PayListActivity;
import com.selterex.activity.ProdDetailsActivity;
import com.selterex.activity.ShopOrderActivity;
import com.selterex.adapter.MealListGoodsAdapter;
import com.selterex.bean.ClassifyBean;
import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.constant.Config;
import com.selterex.fragment.HomeFragment;
import com.selterex.fragment.MealFragment;
import com.selterex.presenter.MealListPresenter;
import com.selterex.widget.CustomTitle;
import com.selterex.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The meal screens, each used as a user uses it against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MealScreensTest extends MealTestBase {

    /** The categories as HomeFragment keeps them after getCatList: the type "0" ones. */
    private void loadCategories() throws Exception {
        // The presenter is built with two null arguments and is read only through the Got handler,
        // which records each message on the main looper.
        Got got = new Got();
        MealListPresenter p = new MealListPresenter(app, null, null);
        p.setHandler(got);
        // The category request goes out as a key and value pair, and its reply comes back as a
        // message whose what is FLAG_CLASSIFY.
        p.getClassify("code", "10");
        List<ClassifyBean> tabs = new ArrayList<ClassifyBean>();
        // got.await polls until the FLAG_CLASSIFY message has arrived, then returns its obj, cast
        // unchecked to a list of categories; only entries whose type is "0" are kept.
        for (ClassifyBean c : (List<ClassifyBean>) got.await(MealListPresenter.FLAG_CLASSIFY)) {
            if ("0".equals(c.getType())) {
                tabs.add(c);
            }
        }
        // Config.mealClassifyList is static and outlives the test, so mealListByCategory calls
        // this before it opens the list screen.
        Config.mealClassifyList = tabs;
    }

    /** The goods grid of one page of the meal list pager, or null while that page has no view. */
    private static PullToRefreshBase<?> page(ViewPager pager, int page) throws Exception {
        // ViewPager.LayoutParams.position is not public, so it is read by reflection to map each
        // child view to the page index it shows, because child order need not match page order.
        Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
        f.setAccessible(true);
        // Only pages the pager has built are children, so an index with no matching child falls
        // through to the null return.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (f.getInt(child.getLayoutParams()) == page) {
                return (PullToRefreshBase<?>) child.findViewById(R.id.ptrg_fragment_meal_list_gridview);
            }
        }
        return null;
    }

    /**
     * -1 means no grid or no adapter yet, which keeps it apart from a loaded but empty page (0),
     * so a wait such as count(pager, 1) == 3 stays false until the page is both built and filled.
     */
    private static int count(ViewPager pager, int page) throws Exception {
        PullToRefreshBase<?> p = page(pager, page);
        AbsListView grid = p == null ? null : (AbsListView) p.getRefreshableView();
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    /**
     * The categories are loaded first because the list screen is opened on a page index taken from
     * them.
     */
    @Test
    public void mealListByCategory() throws Exception {
        loadCategories();
        // open puts an Integer value as an int extra, so "position" arrives as the int 1, and the
        // pager must start on page 1.
        MealListAcitivity a = open(MealListAcitivity.class, "position", 1);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.vp_activity_meal_list_viewpager);
        assertEquals(1, pager.getCurrentItem());
        StandIn.await(() -> count(pager, 1) == 3);
        assertEquals(-1, count(pager, 0)); // page 0, never shown, has loaded nothing
        // row lays the grid out so its child views exist, then reads the name of the first goods
        // on page 1.
        assertEquals("香卤鸡腿", text(row((AbsListView) page(pager, 1).getRefreshableView(), 0), R.id.tv_item_grid_meal_name));

        // The bar moves the pages, and the pages move the bar.
        RecyclerView bar = (RecyclerView) a.findViewById(R.id.recycler_activity_meal_list_classify);
        // Laying out the bar at 1080 by 8000 px makes the RecyclerView bind its view holders, so
        // findViewHolderForAdapterPosition has something to return.
        lay(bar);
        // A click on the name in tab 2 must move the pager to page 2, and page 2 then loads its
        // three goods.
        bar.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_item_activity_meal_list_classify_name).performClick();
        assertEquals(2, pager.getCurrentItem());
        StandIn.await(() -> count(pager, 2) == 3);
        // With smoothScroll false the page changes at once, and the bar is laid out again so that
        // holder 0 shows the new selection's background.
        pager.setCurrentItem(0, false);
        lay(bar);
        assertEquals(View.VISIBLE, bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_activity_meal_list_classify_background).getVisibility());
        // The pager goes back to page 2, and the wait is repeated before that page's rows are
        // used.
        pager.setCurrentItem(2, false);
        StandIn.await(() -> count(pager, 2) == 3);

        // Adding two drinks posts event 1 twice and counts up the bottom bar.
        AbsListView drinks = (AbsListView) page(pager, 2).getRefreshableView();
        row(drinks, 0).findViewById(R.id.iv_item_grid_meal_shop_car_buy).performClick();
        // Without this pause over the 500 ms guard, the second buy tap could be dropped.
        slow();
        row(drinks, 1).findViewById(R.id.iv_item_grid_meal_shop_car_buy).performClick();
        // Running the main looper for 10 ms lets EventBus main-thread deliveries reach
        // onEventMainThread before events is checked.
        later(10);
        assertEquals(2, events.size());
        assertEquals(1, events.get(1).getId());
        assertEquals("2", text(a, R.id.tv_activity_meal_list_action_bar_goods_buy_num));
        assertEquals("¥11.0", text(a, R.id.tv_activity_meal_list_action_bar_price));
        // cart() reads the database rows back, one per goods, so two different drinks give two
        // rows.
        assertEquals(2, cart().size());

        // Pull down reloads the page; pull up past its only page says so.
        pull(page(pager, 2), false);
        StandIn.await(() -> count(pager, 2) == 3);
        pull(page(pager, 2), true);
        assertEquals("已经是全部的商品了!", ShadowToast.getTextOfLatestToast());

        // Checkout asks for login first, then opens the confirm screen.
        a.findViewById(R.id.btn_balance).performClick();
        // setUp puts a fresh UserBean into Config.user, so the first checkout tap is expected to
        // lead to the login screen.
        started(LoginActivity.class);
        // After StandIn.login the same button is tapped again and must open the confirm screen
        // instead.
        StandIn.login("13700060001");
        a.findViewById(R.id.btn_balance).performClick();
        started(MealConfirmActivity.class);
    }

    @Test
    public void recommendedGoods() throws Exception {
        MealRecommendListActivity a = open(MealRecommendListActivity.class, "catId", "9");
        final ListView list = list(a, R.id.ptrl_recommend_list_listview);
        // rows leaves out header and footer views, so 4 counts only goods.
        StandIn.await(() -> rows(list) == 4);
        assertEquals("红烧牛肉饭", text(row(list, 0), R.id.tv_item_recommend_list_name));

        // Rows 0 and 3 are added with the guard waited out between taps; the bar then shows 2
        // goods at ¥38.0.
        row(list, 0).findViewById(R.id.iv_item_recommend_list_shop_car_buy).performClick();
        slow();
        row(list, 3).findViewById(R.id.iv_item_recommend_list_shop_car_buy).performClick();
        assertEquals("2", text(a, R.id.tv_recommend_list_action_bar_goods_buy_num));
        assertEquals("¥38.0", text(a, R.id.tv_recommend_list_action_bar_price));
        assertEquals(2, cart().size());
        pull((PullToRefreshBase<?>) a.findViewById(R.id.ptrl_recommend_list_listview), true);
        assertEquals("已经是全部的商品了!", ShadowToast.getTextOfLatestToast());

        // Empty state: no goods for a train the stand-in does not know.
        train("K999", 0);
        MealRecommendListActivity empty = open(MealRecommendListActivity.class, "catId", "9");
        // The empty layout appears only after the load returns, hence the wait on its visibility.
        StandIn.await(() -> empty.findViewById(R.id.ll_meal_list_no_data).getVisibility() == View.VISIBLE);
        assertEquals("未找到该车次", text(empty, R.id.tv_meal_list_no_data));

        // No catId: a message, and the screen closes.
        MealRecommendListActivity none = open(MealRecommendListActivity.class);
        assertEquals("获取推荐分类失败，请重新进入", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void goodsDetail() throws Exception {
        // Every extra is a String here, and packageId is passed as an empty string.
        MealDetailActivity a = open(MealDetailActivity.class, "trainGoodsId", "1", "packageId", "", "goodsId", "101");
        final AbsListView also = (AbsListView) a.findViewById(R.id.gv_meal_detail_recommend_list);
        // The recommended grid filling to 8 items is the signal this test waits on before reading
        // any detail field.
        StandIn.await(() -> also.getAdapter().getCount() == 8);
        ViewFlow banner = (ViewFlow) a.findViewById(R.id.vf_meal_detail_image);
        // The banner's first image URL is matched only by its ending, so the host part of the URL
        // is not pinned.
        assertTrue(((ImageBean) banner.getAdapter().getItem(0)).getImageUrl().endsWith("g101_banner.png"));
        assertEquals("红烧牛肉饭", text(a, R.id.tv_meal_detail_name));
        assertEquals("牛肉+米饭+时蔬", text(a, R.id.tv_meal_detail_particular));
        assertEquals("¥30.00", text(a, R.id.tv_meal_detail_complete_price));
        assertEquals("¥35.00", text(a, R.id.tv_meal_detail_cost_price));
        // The pattern accepts any number of remaining portions, so the check does not depend on
        // stock.
        assertTrue(text(a, R.id.tv_meal_detail_residue).matches("剩余\\d+份"));
        // The WebView shadow reports the last URL given to loadUrl; only its path ending is
        // checked.
        assertTrue(shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_meal_detail_particulars)).getLastLoadedUrl().endsWith("/goods/101.html"));
        assertEquals("宫保鸡丁饭", text(row(also, 0), R.id.tv_item_grid_meal_name));
        // Scrolled well down the page (the scroll view reports 300 px), the title bar is opaque.
        a.onScroll(300);
        // An alpha of 255 is fully opaque.
        assertEquals(255, a.findViewById(R.id.title_common_top).getBackground().getAlpha());

        // Add the goods, then a grid item: the cart bar counts both.
        a.findViewById(R.id.iv_meal_detail_add_cart).performClick();
        slow();
        row(also, 2).findViewById(R.id.iv_item_grid_meal_shop_car_buy).performClick();
        assertEquals("1", text(a, R.id.tv_meal_detail_add_cart_count));
        assertEquals("2", text(a, R.id.tv_meal_detail_cart_count));
        assertEquals("¥42.0", text(a, R.id.tv_meal_detail_total_price));
        assertEquals(2, cart().size());

        // A tap on a grid item reloads the page with that goods.
        row(also, 1).performClick();
        StandIn.await(() -> "鱼香肉丝饭".equals(text(a, R.id.tv_meal_detail_name)));
        assertEquals("0", text(a, R.id.tv_meal_detail_add_cart_count));

        a.findViewById(R.id.tv_meal_detail_submit).performClick();
        started(MealConfirmActivity.class);
    }

    @Test
    public void confirmOrder() throws Exception {
        // Opened with no login, the confirm screen finishes during setup and starts LoginActivity.
        assertTrue(open(MealConfirmActivity.class).isFinishing());
        started(LoginActivity.class);
        StandIn.login("13700060004");
        // Prices read from this file's other totals are id 1 = 30, id 5 = 5 and id 7 = 3, so 2×30
        // + 5 + 3 = 68.
        cart("1", 2, "5", 1, "7", 1);
        final MealConfirmActivity a = open(MealConfirmActivity.class);
        ListView rows = (ListView) a.findViewById(R.id.lv_meal_confirm_goods);
        assertEquals("合计：¥68.00", text(a, R.id.tv_meal_confirm_total_price));
        // Row 1 (id 5) goes from 1 to 2 and row 0 (id 1) from 2 to 1; in edit mode row 2 (id 7) is
        // deleted, leaving 30 + 2×5 = 40.
        row(rows, 1).findViewById(R.id.iv_meal_confirm_item_add).performClick();
        row(rows, 0).findViewById(R.id.iv_meal_confirm_item_remove).performClick();
        a.findViewById(R.id.tv_meal_confirm_edit).performClick();
        row(rows, 2).findViewById(R.id.iv_meal_confirm_item_delete).performClick();
        a.findViewById(R.id.tv_meal_confirm_edit).performClick();
        assertEquals("合计：¥40.00", text(a, R.id.tv_meal_confirm_total_price));
        List<MealGoodsBean> saved = cart();
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(0).getGoodsBuyNumer());
        assertEquals(2, saved.get(1).getGoodsBuyNumer());

        // No destination yet: refused before any request.
        int before = store.orders.size();
        a.findViewById(R.id.btn_meal_confirm_submit).performClick();
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.orders.size());

        // Station index 2 of the picker's list is the one expected to read 南京南.
        pickDestination(a, 2);
        assertEquals("南京南", text(a, R.id.tv_meal_confirm_destination));
        ((EditText) a.findViewById(R.id.et_meal_confirm_carriage)).setText("5");
        ((EditText) a.findViewById(R.id.et_meal_confirm_seat)).setText("12A");
        // submitToPay taps submit and waits for the pay screen's intent; orderOf then finds the
        // stored order by that intent's orderSn.
        Intent next = submitToPay(a);
        JSONObject order = orderOf(next);
        assertEquals("40.00", next.getStringExtra("totalPrice"));
        assertEquals("红烧牛肉饭,茶叶蛋", next.getStringExtra("detail"));
        assertEquals("南京南", order.getString("endStation"));
        assertEquals("G101", order.getString("trainNum"));
        assertEquals("12A", order.getString("seatNum"));
        // goodsCount 3 is the quantity sum (1 + 2), not the number of lines (2).
        assertEquals(3, order.getIntValue("goodsCount"));
        // A submitted order empties the cart and closes the confirm screen.
        assertEquals(0, cart().size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void payAnOrder() throws Exception {
        StandIn.login("13700060005");
        // Goods 1 and 5 at one each give 30 + 5 = 35.00, the total passed to the pay screen.
        String sn = order("1", 1, "5", 1);
        // Each payment channel gets a freshly opened pay screen, and each must end on the order
        // detail still reported unpaid.
        for (int channel : new int[]{R.id.rl_pay_list_wechat, R.id.rl_pay_list_alipay}) {
            PayListActivity pay = open(PayListActivity.class, "orderSn", sn, "totalPrice", "35.00", "detail", "红烧牛肉饭,茶叶蛋");
            assertEquals("应付金额：¥35.00", text(pay, R.id.tv_pay_list_total_price));
            pay.findViewById(channel).performClick();
            // StandIn.follow takes the screen the pay tap started and returns it as a running
            // activity.
            final MealSuccDetailsActivity detail = StandIn.follow(MealSuccDetailsActivity.class);
            assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
            StandIn.await(() -> text(detail, R.id.tv_paystatus).equals("支付状态:未支付"));
            assertEquals("去支付", text(detail, R.id.btn_action));
        }
        // Neither channel changed the stored order: payStatus stays 0.
        assertEquals(0, store.order(sn).getIntValue("payStatus"));
    }

    @Test
    public void myOrdersAndDetail() throws Exception {
        StandIn.login("13700060006");
        // The older order holds one id 7 item; the newer one holds id 1 plus two id 7, so 30 + 2×3
        // = 36.00, and it is expected as row 0.
        order("7", 1);
        String sn = order("1", 1, "7", 2);
        final MenuActivity menu = open(MenuActivity.class);
        final ListView list = list(menu, R.id.lv_menu_activity_menulist);
        StandIn.await(() -> rows(list) == 2);
        View newest = row(list, 0);
        assertEquals("待支付", text(newest, R.id.tv_item_menu_menulist_orderstatus));
        assertEquals("¥36.00", text(newest, R.id.tv_item_menu_menulist_total_price));
        ListView goodsRows = (ListView) newest.findViewById(R.id.lv_menu_fragment_orderlist);
        // The click goes to row 1 of the order's own nested goods list, not to the outer order
        // row.
        goodsRows.performItemClick(row(goodsRows, 1), 1, 0);

        final MealSuccDetailsActivity detail = StandIn.follow(MealSuccDetailsActivity.class);
        StandIn.await(() -> text(detail, R.id.tv_ordersn_text).equals(sn));
        assertEquals("待支付", text(detail, R.id.tv_orderstatus_text));
        assertEquals("车次:G101", text(detail, R.id.tv_train_number));
        assertEquals("座位号:5车厢12A", text(detail, R.id.tv_seat_number));
        // date(0) formats today as yyyy-MM-dd, which is the departure date that setUp stored with
        // train("G101", 0).
        assertEquals("发车时间:" + date(0), text(detail, R.id.tv_train_time));
        assertTrue(text(detail, R.id.tv_addtime).startsWith("下单时间:" + date(0)));
        assertEquals("矿泉水", text(row((ListView) detail.findViewById(R.id.lv_order_detail), 1), R.id.tv_meal_detail_goodsname));
        detail.findViewById(R.id.btn_action).performClick();
        // The detail's action button opens the pay screen with this order's total.
        assertEquals("36.00", started(PayListActivity.class).getStringExtra("totalPrice"));

        // Paid (marked by the test): "返回首页" takes the main screen back to Home.
        store.order(sn).put("payStatus", 2);
        MainActivity main = open(MainActivity.class);
        Thread.sleep(1000); // the tabs' one-second guard is static: a tap of an earlier test may be that close
        // Tapping the account tab moves the main screen away from Home, so the later return to
        // Home is observable.
        main.findViewById(R.id.btn_tab_account).performClick();
        later(10);
        // A fresh detail screen for the now paid order must turn its button into the return-home
        // action once loaded.
        final MealSuccDetailsActivity paid = open(MealSuccDetailsActivity.class, "orderSn", sn);
        StandIn.await(() -> text(paid, R.id.btn_action).equals("返回首页"));
        assertEquals("支付状态:已支付", text(paid, R.id.tv_paystatus));
        paid.findViewById(R.id.btn_action).performClick();
        later(10);
        // The last event posted must have id 2, and the main screen must show HomeFragment while
        // the order list screen is closing.
        assertEquals(2, events.get(events.size() - 1).getId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_container) instanceof HomeFragment);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void myOrdersStayRefreshableAfterAnEmptyPageAndDropRemovedOrders() throws Exception {
        // This user has no orders when the list opens, so the first load is empty and
        // pull-to-refresh must still be enabled afterwards.
        StandIn.login("13700060017");
        MenuActivity menu = open(MenuActivity.class);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) menu.findViewById(R.id.lv_menu_activity_menulist);
        final ListView list = list(menu, R.id.lv_menu_activity_menulist);
        StandIn.settle();
        assertTrue(pull.isPullToRefreshEnabled());
        // The order is made only after the screen is open, so it shows up only through the pull
        // down.
        String sn = order("7", 1);
        pull(pull, false);
        StandIn.await(() -> rows(list) == 1);
        // The order is removed from the store directly; the next pull down must show 0 rows, so
        // rows from the earlier load are not kept.
        store.orders.remove(store.order(sn));
        pull(pull, false);
        StandIn.settle();
        assertEquals(0, rows(list));
    }

    @Test
    public void anOrderPaidWhileShownGetsItsButtonBackOnRefresh() throws Exception {
        StandIn.login("13700060016");
        String sn = order("7", 1);
        // Status 1 shows 付款中 with the action button invisible; after status 2 and a pull down, the
        // button must be visible again.
        store.order(sn).put("payStatus", 1);
        final MealSuccDetailsActivity detail = open(MealSuccDetailsActivity.class, "orderSn", sn);
        StandIn.await(() -> text(detail, R.id.tv_paystatus).equals("支付状态:付款中"));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_action).getVisibility());
        store.order(sn).put("payStatus", 2);
        pull((PullToRefreshBase<?>) detail.findViewById(R.id.ptrsv_scrollView), false);
        StandIn.await(() -> text(detail, R.id.tv_paystatus).equals("支付状态:已支付"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_action).getVisibility());
        assertEquals("返回首页", text(detail, R.id.btn_action));
    }

    @Test
    public void mealGridRowShowsNoPictureOfTheGoodsItHeldBefore() throws Exception {
        // goods loads each bean through the detail presenter; the plain one then has its image
        // list emptied.
        MealGoodsBean pictured = goods("1");
        MealGoodsBean plain = goods("5");
        plain.setImages(new ArrayList<ImageBean>()); // a goods with no list picture
        MealListGoodsAdapter adapter = new MealListGoodsAdapter(app);
        adapter.setGoodsList(Arrays.asList(pictured, plain));
        // An empty exist list means no goods is marked as already in the cart.
        adapter.setExistList(new ArrayList<MealGoodsBean>());
        // Row 0 is built with no convertView, and its image loads asynchronously, hence the wait
        // for a drawable.
        View row = adapter.getView(0, null, null);
        final ImageView image = (ImageView) row.findViewById(R.id.iv_item_grid_meal_image);
        StandIn.await(() -> image.getDrawable() != null);
        // The same row view is handed back as convertView for position 1, whose goods has no
        // image, so the old drawable must be cleared.
        adapter.getView(1, row, null);
        assertNull(image.getDrawable());
    }

    @Test
    public void destinationPickerOpenAtARotationClosesAndOpensAgain() throws Exception {
        StandIn.login("13700060109");
        cart("1", 1);
        // The controller is kept so that recreate can tear the screen down and rebuild it the way
        // a rotation does.
        ActivityController<MealConfirmActivity> screen = Robolectric.buildActivity(MealConfirmActivity.class).setup().visible();
        final MealConfirmActivity a = screen.get();
        a.findViewById(R.id.tv_meal_confirm_destination).performClick();
        StandIn.await(() -> a.getSupportFragmentManager().findFragmentByTag("destination") != null);
        // Pending work is run after the rebuild; the picker must not come back by itself, and it
        // must still open and set a station afterwards.
        MealConfirmActivity turned = screen.recreate().get();
        later(10);
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("destination"));
        pickDestination(turned, 2);
        assertEquals("南京南", text(turned, R.id.tv_meal_confirm_destination));
    }

    @Test
    public void oldMealPageAndOldDetail() throws Exception {
        // A bare FragmentActivity hosts MealFragment; commitNow adds it synchronously, so its
        // views can be looked up at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MealFragment()).commitNow();
        final ListView list = list(host, R.id.ptrlv_meal_goods_listview);
        StandIn.await(() -> rows(list) == 3);
        assertNotNull(((ViewFlow) host.findViewById(R.id.vf_meal_banner_image)).getAdapter());
        // Three classify items are expected, with the second goods row named 宫保鸡丁饭.
        assertEquals(3, ((RecyclerView) host.findViewById(R.id.recycler_meal_classify)).getAdapter().getItemCount());
        assertEquals("宫保鸡丁饭", text(row(list, 1), R.id.tv_item_meal_goods_info_name));

        // Add twice within stock (2 left), a third is refused; remove one.
        for (int i = 0; i < 3; i++) {
            // Each iteration taps + on row 1 and waits out the guard; with 2 left in stock the
            // third tap is refused with a toast.
            row(list, 1).findViewById(R.id.iv_item_meal_goods_info_add).performClick();
            slow();
        }
        assertEquals("此商品剩余库存只有2份了!", ShadowToast.getTextOfLatestToast());
        // cart().get(0) is that goods, the only one added.
        assertEquals(2, cart().get(0).getGoodsBuyNumer());
        row(list, 1).findViewById(R.id.iv_item_meal_goods_info_remove).performClick();
        assertEquals(1, cart().get(0).getGoodsBuyNumer());
        pull((PullToRefreshBase<?>) host.findViewById(R.id.ptrlv_meal_goods_listview), true);
        assertEquals("已经是全部的商品了!", ShadowToast.getTextOfLatestToast());

        // Confirm asks for login first.
        host.findViewById(R.id.rl_meal_shop_price_confirm).performClick();
        started(LoginActivity.class);

        // The old detail of 宫保鸡丁饭: add one more (stock), remove, confirm after login.
        list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
        MealDetailOldActivity old = StandIn.follow(MealDetailOldActivity.class);
        assertEquals("宫保鸡丁饭", text(old, R.id.iv_meal_detail_goods_name));
        assertEquals("¥25.00", text(old, R.id.tv_meal_detail_goods_price));
        // The detail opens with the count already in the cart (1), adds up to the stock limit of
        // 2, is refused, and then drops back to 1.
        assertEquals("1", text(old, R.id.tv_meal_detail_goods_buy_num));
        old.findViewById(R.id.iv_meal_detail_buy).performClick();
        slow();
        old.findViewById(R.id.iv_meal_detail_buy).performClick();
        assertEquals("此商品剩余库存只有2份了!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(old, R.id.tv_meal_detail_goods_buy_num));
        old.findViewById(R.id.iv_meal_detail_remove).performClick();
        assertEquals("1", text(old, R.id.tv_meal_detail_goods_buy_num));
        assertEquals(1, cart().get(0).getGoodsBuyNumer());
        // After login, confirm starts MealConfirmActivity, which is followed and finished at once
        // to return to the old detail.
        StandIn.login("13700060007");
        old.findViewById(R.id.tv_meal_detail_comfirm).performClick();
        StandIn.follow(MealConfirmActivity.class).finish();

        // Back from the confirm screen, which closed the shared connection: + and - still count.
        slow();
        // With the confirm screen gone, + and - must still change the cart in the database: 1 to
        // 2, then back to 1.
        old.findViewById(R.id.iv_meal_detail_buy).performClick();
        assertEquals(2, cart().get(0).getGoodsBuyNumer());
        old.findViewById(R.id.iv_meal_detail_remove).performClick();
        assertEquals(1, cart().get(0).getGoodsBuyNumer());
        old.findViewById(R.id.iv_meal_detail_back).performClick();
        assertTrue(old.isFinishing());
    }

    @Test
    public void oldOrderListRepay() throws Exception {
        StandIn.login("13700060008");
        // Goods 1 and 7 at one each give 30 + 3 = 33.00.
        String sn = order("1", 1, "7", 1);
        MenuOldActivity a = open(MenuOldActivity.class);
        final ListView list = (ListView) a.findViewById(R.id.lv_menu_activity_menulist);
        // This list is used without the pull-to-refresh helpers, so its raw adapter count is
        // checked.
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("¥33.00", text(row(list, 0), R.id.tv_item_menu_menulist_total_price));

        // Repay: the row's button asks whetherRePay, then pays.
        row(list, 0).findViewById(R.id.btn_menu_menulist_repay).performClick();
        // The repay intent carries the order number, the total, and the goods names joined by
        // commas.
        Intent next = started(PayListActivity.class);
        assertEquals(sn, next.getStringExtra("orderSn"));
        assertEquals("33.00", next.getStringExtra("totalPrice"));
        assertEquals("红烧牛肉饭,矿泉水", next.getStringExtra("detail"));
    }

    @Test
    public void productDetailAndShopOrders() throws Exception {
        // The product screen opens with no extras; its CustomTitle must show the given title.
        ProdDetailsActivity prod = open(ProdDetailsActivity.class);
        CustomTitle prodTitle = (CustomTitle) prod.findViewById(R.id.custom_title);
        assertEquals("商品详情", prodTitle.getTitle().getText().toString());
        prod.findViewById(R.id.rl_prod_details_selectsku).performClick();
        // The SKU dialog goes through the framework FragmentManager, not the support one; 10 ms of
        // looper time lets its transaction commit.
        later(10);
        assertTrue(prod.getFragmentManager().findFragmentByTag("ProdDetailsDialog").isAdded());
        prodTitle.getLeftBtn().performClick();
        assertTrue(prod.isFinishing());

        // The shop order screen is checked the same way: its title text, and its left title button
        // finishing the screen.
        ShopOrderActivity shop = open(ShopOrderActivity.class);
        CustomTitle shopTitle = (CustomTitle) shop.findViewById(R.id.custom_title);
        assertEquals("商城订单", shopTitle.getTitle().getText().toString());
        shopTitle.getLeftBtn().performClick();
        assertTrue(shop.isFinishing());
    }
}
