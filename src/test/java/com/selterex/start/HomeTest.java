/*
 * Exercises the home tab of MainActivity and its cart: adverts, entry buttons, categories, goods
 * for the chosen train, the offline state and the cart count. The chosen train lives in shared
 * preferences, and the cart lives in the DBManager meal table, which tests both read and write
 * directly. Opening the screen starts loading, and the tests use StandIn.await for category or
 * goods names before acting. Cart checks compare the cell badge, the action bar count and the
 * table rows. The stock limit and the rule that a past trip date clears the train and the cart are
 * checked against data for one train on a date used only here.
 */
package com.selterex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AdverActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.MealConfirmActivity;
import com.selterex.activity.MealListAcitivity;
import com.selterex.activity.MealRecommendListActivity;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.bean.ClassifyBean;
import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.db.DBManager;
import com.selterex.utils.SharedPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home tab and the cart, with the stock limit and the expired-trip rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** A trip date of these tests only, so orders other tests place do not change the stock seen. */
    private static final int TRIP = 9;

    /**
     * Shared by every helper that touches preferences or the database; set in setUp before the
     * first use.
     */
    private Application app;
    /**
     * Kept so a test can pause and resume the same screen and make it rebuild its cart count.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        Config.user = new UserBean();
        // Config state is static and would otherwise carry categories over from an earlier test.
        Config.mealClassifyList = new ArrayList<ClassifyBean>(); // a fresh process has none yet
        // The home screen reads this key; it is set before every test so all of them open the
        // screen in the same state.
        SharedPHelper.putValue(app, "main_mask", "1");
        // Each test starts with an empty cart table so counts begin at zero.
        DBManager.getInstance(app).cleanAllmealList();
    }

    @After
    public void tearDown() {
        // The database is closed after each test because DBManager hands out a single shared
        // instance.
        DBManager.getInstance(app).closeDB();
    }

    /** A date counted in days from today (yyyy-MM-dd). */
    private static String day(int fromToday) {
        Calendar date = Calendar.getInstance();
        // Calendar rolls over month and year ends, so day(-1) is yesterday and day(0) is today.
        date.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
    }

    private void chooseTrain(String trainNumber, String date) {
        // Stores the train number and departure date under the keys the home screen reads when it
        // opens.
        SharedPHelper.putValue(app, "userinfo_cxcc", trainNumber);
        SharedPHelper.putValue(app, "userinfo_cxfcsj", date);
    }

    /** Opens the main screen and waits for the home tab's categories. */
    private MainActivity openHome() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        final MainActivity main = controller.get();
        // A category name, so once it appears the categories have loaded and been shown.
        awaitText(main, "饮品");
        return main;
    }

    private static void awaitText(final MainActivity main, final String text) throws Exception {
        StandIn.await(() -> StandIn.texts(main.findViewById(R.id.ll_fragment_container)).contains(text));
    }

    /** The goods cell showing that name. */
    private static View cell(MainActivity main, String goodsName) {
        GridView grid = (GridView) main.findViewById(R.id.gv_home_meal_list);
        // getChildCount counts only views laid out now, so the goods must be on screen to be
        // found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (StandIn.texts(grid.getChildAt(i)).contains(goodsName)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + goodsName);
    }

    /** Taps a cell's cart icon; the home screen drops taps within 500 ms of the last (real time). */
    private static void addToCart(MainActivity main, String goodsName) throws Exception {
        // The drop window is measured in real time, not looper time, so a real sleep just over 500
        // ms lets each tap count.
        Thread.sleep(550);
        cell(main, goodsName).findViewById(R.id.iv_item_grid_meal_shop_car_buy).performClick();
    }

    private static TextView find(View root, String text) {
        // Depth-first search: the view itself, then each child in order; the first exact text
        // match wins, and null means none was found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownText(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** goodsId → count of the cart's `meal` table. */
    private Map<String, Integer> cart() {
        // Map equality ignores order, so the expected maps below match whatever order the table
        // returns rows in.
        Map<String, Integer> rows = new LinkedHashMap<String, Integer>();
        DBManager db = DBManager.getInstance(app);
        for (MealGoodsBean bean : db.queryAllGoodsBean()) {
            rows.put(bean.getGoodsId(), bean.getGoodsBuyNumer());
        }
        // Closed after reading so the screen's next database use starts cleanly.
        db.closeDB();
        return rows;
    }

    private void putInCart(String goodsId, String price, int count) {
        MealGoodsBean bean = new MealGoodsBean();
        bean.setGoodsId(goodsId);
        bean.setTrainGoodsId("1");
        bean.setGoodsName("饭" + goodsId);
        bean.setShopPrice(price);
        // Stock is set above the counts used here so the stock limit does not cut the added count.
        bean.setSurplus(10);
        bean.setGoodsBuyNumer(count);
        ImageBean image = new ImageBean();
        image.setType("3");
        image.setImageUrl("http://x/cart.png");
        bean.setImages(Collections.singletonList(image));
        // Writes the row with the given count directly, bypassing the home screen; the screen sees
        // it only after it rebuilds, for example on resume.
        DBManager.getInstance(app).updateGoodsBeanCount(bean);
        DBManager.getInstance(app).closeDB();
    }

    @Test
    public void homeShowsAdvertsCategoriesAndTheChosenTrainsGoods() throws Exception {
        chooseTrain("G101", day(TRIP));
        MainActivity main = openHome();
        // The goods of the chosen train are loaded after the categories, so a goods name is
        // awaited separately.
        awaitText(main, "红烧牛肉饭");
        String[] date = day(TRIP).split("-");
        // The label is the train number, two spaces, then the month and day parts of the
        // yyyy-MM-dd date followed by the date suffix text.
        assertEquals("G101  " + date[1] + "月" + date[2] + "日发车", shownText(main, R.id.tv_home_train_info));
        assertTrue(StandIn.texts(main.findViewById(R.id.gv_home_meal_list))
                .containsAll(java.util.Arrays.asList("红烧牛肉饭", "宫保鸡丁饭", "鱼香肉丝饭", "剩余2份")));
        // Goods of another category are not shown until that category is chosen.
        assertFalse(StandIn.texts(main.findViewById(R.id.gv_home_meal_list)).contains("香卤鸡腿"));

        ((ViewGroup) main.findViewById(R.id.vf_home_banner_image)).getChildAt(1).performClick();
        // Tapping the second banner image starts AdverActivity with that advert's title and page.
        Intent banner = StandIn.nextStarted();
        assertEquals(AdverActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("牛肉饭上新", banner.getStringExtra("name"));
        assertTrue(banner.getStringExtra("url").endsWith("/goods/101.html"));

        assertTrue(main.findViewById(R.id.im_home_generalize_fourth_entry).isEnabled());
        main.findViewById(R.id.im_home_generalize_third_entry).performClick();
        assertTrue(StandIn.nextStarted().getStringExtra("url").endsWith("/goods/202.html"));
        main.findViewById(R.id.im_home_meal_recommend_entry).performClick();
        Intent recommend = StandIn.nextStarted();
        assertEquals(MealRecommendListActivity.class.getName(), recommend.getComponent().getClassName());
        // The recommend entry passes the category id 9 as a string.
        assertEquals("9", recommend.getStringExtra("catId"));

        find(main.findViewById(R.id.recycler_home_meal_list_classify), "小吃").performClick();
        // Choosing a category replaces the grid's goods with that category's goods.
        awaitText(main, "香卤鸡腿");
        assertFalse(StandIn.texts(main.findViewById(R.id.gv_home_meal_list)).contains("红烧牛肉饭"));
        GridView grid = (GridView) main.findViewById(R.id.gv_home_meal_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent list = StandIn.nextStarted();
        assertEquals(MealListAcitivity.class.getName(), list.getComponent().getClassName());
        assertEquals("the focused category, not the cell", 1, list.getIntExtra("position", -1));
    }

    @Test
    public void homeWaitsForTheNetworkAndAsksForATrain() throws Exception {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the screen show its offline panel instead of loading.
        shadowOf(network).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        View offline = main.findViewById(R.id.rl_home_no_netconnection);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertTrue(StandIn.texts(offline).contains("网络不可用，点击图片重试"));
        main.findViewById(R.id.im_home_generalize_first_entry).performClick();
        assertNull("an entry with no advert yet does nothing", StandIn.nextStarted());
        // The network is restored before tapping retry, so the reload can succeed.
        shadowOf(network).setActiveNetworkInfo(online);
        main.findViewById(R.id.iv_home_no_netconnection).performClick();
        awaitText(main, "饮品");
        assertEquals(View.GONE, offline.getVisibility());

        assertEquals("请选择车次", ((TextView) main.findViewById(R.id.tv_home_train_info)).getHint().toString());
        View askForTrain = main.findViewById(R.id.iv_home_meal_train_num_empty);
        // With no train chosen, the home tab shows the picture that asks for one.
        assertEquals(View.VISIBLE, askForTrain.getVisibility());
        askForTrain.performClick();
        assertEquals(TrainInfoActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());

        main.findViewById(R.id.im_home_generalize_second_entry).performClick();
        // enterType 5 marks a visit from the second entry; the next assertion checks that it does
        // not stick for later visits.
        assertEquals("the IM entry", 5, StandIn.nextStarted().getIntExtra("enterType", -1));
        main.findViewById(R.id.im_home_meal_recommend_entry).performClick();
        Intent picker = StandIn.nextStarted();
        assertEquals(TrainInfoActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("a later visit is not the IM entry's", 0, picker.getIntExtra("enterType", -1));
    }

    @Test
    public void homeTakesFewerThanFourEntryAdverts() throws Exception {
        // The seed list belongs to the shared store, so it is copied first and restored in the
        // finally block for the tests that run after.
        JSONArray adverts = StandIn.server().store().seed.getJSONArray("adverts");
        List<Object> all = new ArrayList<Object>(adverts);
        adverts.subList(5, adverts.size()).clear(); // two "003" adverts are left
        try {
            MainActivity main = openHome();
            main.findViewById(R.id.im_home_generalize_third_entry).performClick();
            // With only two entry adverts, the third entry has none and starts nothing.
            assertNull(StandIn.nextStarted());
            main.findViewById(R.id.im_home_generalize_second_entry).performClick();
            // No train is chosen, so the second entry leads to train selection.
            assertEquals(TrainInfoActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
        } finally {
            adverts.clear();
            adverts.addAll(all);
        }
    }

    @Test
    public void cartCountsAddedGoodsAndIsRebuiltOnResume() throws Exception {
        chooseTrain("G101", day(TRIP));
        MainActivity main = openHome();
        awaitText(main, "红烧牛肉饭");
        // An empty cart leaves the cart button unclickable.
        assertFalse("empty cart", main.findViewById(R.id.iv_home_meal_list_shop_car_buy).isClickable());
        addToCart(main, "红烧牛肉饭");
        addToCart(main, "红烧牛肉饭");
        addToCart(main, "鱼香肉丝饭");
        // Two taps on one goods give a cell badge of 2, and the action bar totals all goods: 2 + 1
        // = 3.
        assertEquals("2", ((TextView) cell(main, "红烧牛肉饭").findViewById(R.id.tv_item_grid_meal_shop_car_buy_num)).getText().toString());
        assertEquals("3", shownText(main, R.id.tv_home_meal_list_action_bar_goods_buy_num));
        Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
        expected.put("101", 2);
        expected.put("103", 1);
        // The table holds one row per goods with its count, keyed by goods id.
        assertEquals(expected, cart());

        main.findViewById(R.id.iv_home_meal_list_shop_car_buy).performClick();
        assertEquals(MealConfirmActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
        GridView grid = (GridView) main.findViewById(R.id.gv_home_meal_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MealListAcitivity goods = StandIn.follow(MealListAcitivity.class);
        assertEquals("3", ((TextView) goods.findViewById(R.id.tv_activity_meal_list_action_bar_goods_buy_num)).getText().toString());
        // The goods list screen shows the same cart's count and price total, read from the same
        // table.
        assertEquals("¥82.0", ((TextView) goods.findViewById(R.id.tv_activity_meal_list_action_bar_price)).getText().toString());

        putInCart("201", "12.00", 4);
        // Resuming rebuilds the count from the table: 3 + 4 = 7 after the four items put in
        // directly.
        controller.pause().resume();
        assertEquals("7", shownText(main, R.id.tv_home_meal_list_action_bar_goods_buy_num));
        DBManager.getInstance(app).cleanAllmealList();
        controller.pause().resume();
        // After the table is cleared, resuming shows zero and makes the cart button unclickable
        // again.
        assertEquals("0", shownText(main, R.id.tv_home_meal_list_action_bar_goods_buy_num));
        assertFalse(main.findViewById(R.id.iv_home_meal_list_shop_car_buy).isClickable());
    }

    @Test
    public void cartStopsAtTheStockLeft() throws Exception {
        chooseTrain("G101", day(TRIP));
        MainActivity main = openHome();
        awaitText(main, "宫保鸡丁饭");
        // Three taps on goods with only two left in stock.
        for (int tap = 0; tap < 3; tap++) {
            addToCart(main, "宫保鸡丁饭");
        }
        // The third tap is refused with the stock toast, so the badge, the total and the table all
        // stay at 2.
        assertEquals("此商品剩余库存只有2份了!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) cell(main, "宫保鸡丁饭").findViewById(R.id.tv_item_grid_meal_shop_car_buy_num)).getText().toString());
        assertEquals("2", shownText(main, R.id.tv_home_meal_list_action_bar_goods_buy_num));
        assertEquals(Collections.singletonMap("102", 2), cart());
    }

    @Test
    public void anExpiredTripClearsTheCartAndTheTrain() throws Exception {
        // A trip dated yesterday has already left.
        chooseTrain("G101", day(-1));
        putInCart("101", "30.00", 1);
        MainActivity main = openHome();
        // Opening home with a past trip clears both train keys to empty strings and empties the
        // cart table.
        assertEquals("", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertEquals("", SharedPHelper.getValue(app, "userinfo_cxfcsj"));
        assertTrue(cart().isEmpty());
        assertEquals("", shownText(main, R.id.tv_home_train_info));

        // A trip dated today has not expired, so the train and the cart are kept.
        chooseTrain("G101", day(0));
        putInCart("101", "30.00", 1);
        main = openHome();
        assertEquals("G101", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertEquals(Collections.singletonMap("101", 1), cart());
        // The action bar shows the single kept item.
        assertEquals("1", shownText(main, R.id.tv_home_meal_list_action_bar_goods_buy_num));
    }
}
