/*
 * Tests AdverActivity, which shows a titled web page and exposes an exchangeGoodsJs bridge, plus
 * the envelope grid, the JS demo screen and the list banner screen. The page side of the bridge is
 * simulated by calling the registered interface object through reflection, then letting the main
 * looper run so any javascript: URL it loads can be read from the ShadowWebView. The tests cover
 * the user and train info sent back to the page, link handling and Back inside the web view, and
 * the two exchange paths: paid, which opens payment, and free, which opens the order details. User
 * state comes from StandIn logins and the shared preferences keys for the chosen train.
 */
package com.selterex.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AdverActivity;
import com.selterex.activity.EnvelopeActivity;
import com.selterex.activity.JSActivity;
import com.selterex.activity.ListBannerActivity;
import com.selterex.activity.LoginActivity;
import com.selterex.activity.MealSuccDetailsActivity;
import com.selterex.activity.PayListActivity;
import com.selterex.adapter.EnvelopeAdapter;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.utils.SharedPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Scanner;

/** AdverActivity with its JS bridge; the envelope list, the JS demo page and the list banner. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // Config.user is static, so it is reset before every test; the second advert test depends
        // on starting logged out.
        Config.user = new UserBean();
    }

    private static AdverActivity openPage(String name, String url) {
        // AdverActivity takes its title from the name extra and loads the url extra into its web
        // view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdverActivity.class)
                .putExtra("name", name).putExtra("url", url);
        return Robolectric.buildActivity(AdverActivity.class, intent).setup().visible().get();
    }

    private static ShadowWebView web(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id));
    }

    /** The page calls a bridge method: only @JavascriptInterface methods are open to it. */
    private static void pageCalls(ShadowWebView web, String bridge, String method, String... args) throws Exception {
        // Returns the object the activity registered with addJavascriptInterface under that name.
        Object target = web.getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge method called here takes only strings, so the signature is built as one
        // String parameter per argument.
        Arrays.fill(types, String.class);
        Method m = target.getClass().getMethod(method, types);
        // A method without the annotation would not be reachable from page script, so the test
        // fails on it instead of calling it.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // getMethod finds only public methods, but the declaring class may itself not be public,
        // so reflection needs access turned on before invoke.
        m.setAccessible(true);
        m.invoke(target, (Object[]) args);
        // Bridge methods may post their loadUrl or startActivity to the main thread; idling runs
        // that work before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressBack(Activity a) {
        // A full down and up pair is sent, so the key is handled whichever of the two events the
        // activity reacts to.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void advertPageTalksToTheAppThroughItsBridge() throws Exception {
        String mobile = "13700090040";
        String userId = StandIn.login(mobile);
        // The same keys the home screen uses for the chosen train number and departure date;
        // getTrainInfo sends these two values back.
        SharedPHelper.putValue(RuntimeEnvironment.getApplication(), "userinfo_cxcc", "G101");
        SharedPHelper.putValue(RuntimeEnvironment.getApplication(), "userinfo_cxfcsj", "2025-5-3");
        String url = StandIn.server().baseUrl() + "goods/101.html";
        AdverActivity page = openPage("牛肉饭上新", url);
        ShadowWebView web = web(page, R.id.wv_adver_content);
        assertEquals("牛肉饭上新", ((TextView) page.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals(url, web.getLastLoadedUrl());

        pageCalls(web, "exchangeGoodsJs", "getUserInfo");
        // The bridge answers by loading a javascript: URL that calls the page's setUserInfo with
        // the logged-in user's id and phone number.
        assertEquals("javascript:setUserInfo({\"userid\":\"" + userId + "\",\"userPhone\":\"" + mobile + "\"})", web.getLastLoadedUrl());
        pageCalls(web, "exchangeGoodsJs", "getTrainInfo");
        assertEquals("javascript:setTrainInfo({\"trainNum\":\"G101\",\"trainTime\":\"2025-5-3\"} )", web.getLastLoadedUrl());

        // A link followed in the page, then Back: one step back in the page, then out of the screen.
        String link = StandIn.server().baseUrl() + "goods/302.html";
        // Seeding the history makes canGoBack true, so the first Back goes back inside the web
        // view.
        web.pushEntryToHistory(url);
        // A link on the same server is loaded in the same web view, keeping the bridge available
        // to it.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.wv_adver_content), link);
        assertEquals(link, web.getLastLoadedUrl());
        // The followed link joins the history, so one Back returns to the first page and a second
        // leaves the screen.
        web.pushEntryToHistory(link);
        // A link to another site opens outside, away from the bridge; a volume key leaves the page open.
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.wv_adver_content), "http://shop.other.example/a.html");
        // The other site was not loaded in the web view; it was handed to an outside activity as
        // the intent data.
        assertEquals(link, web.getLastLoadedUrl());
        assertEquals("http://shop.other.example/a.html", StandIn.nextStarted().getDataString());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        pressBack(page);
        // The first Back stepped back inside the web view and left the screen open.
        assertFalse(page.isFinishing());
        assertEquals(url, ((WebView) page.findViewById(R.id.wv_adver_content)).getOriginalUrl());
        pressBack(page);
        assertTrue(page.isFinishing());

        AdverActivity exchange = openPage("兑换", url);
        // The arguments are goods name, price, order number and a fourth string; with a price
        // above zero the page closes and the payment list opens for that order.
        pageCalls(web(exchange, R.id.wv_adver_content), "exchangeGoodsJs", "exchangeForH5", "咖啡一杯", "25.00", "SN1001", "2");
        assertTrue(exchange.isFinishing());
        PayListActivity pay = StandIn.follow(PayListActivity.class);
        assertTrue(StandIn.texts(pay.getWindow().getDecorView()).containsAll(
                Arrays.asList("订单号：SN1001", "咖啡一杯", "应付金额：¥25.00")));
    }

    @Test
    public void advertPageSendsAFreeExchangeToTheOrderAndALoggedOutUserToLogin() throws Exception {
        AdverActivity page = openPage("兑换", StandIn.server().baseUrl() + "goods/303.html");
        ShadowWebView web = web(page, R.id.wv_adver_content);
        pageCalls(web, "exchangeGoodsJs", "getUserInfo");
        // Logged out, asking for user info starts LoginActivity instead of answering the page.
        assertEquals(LoginActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());

        // A price of 0 skips payment and opens the order details for the order number.
        pageCalls(web, "exchangeGoodsJs", "exchangeForH5", "咖啡一杯", "0", "SN1002", "2");
        Intent next = StandIn.nextStarted();
        assertEquals(MealSuccDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SN1002", next.getStringExtra("orderSn"));
    }

    @Test
    public void envelopesDemoPageAndListBannerOpen() throws Exception {
        EnvelopeActivity envelopes = Robolectric.buildActivity(EnvelopeActivity.class).setup().visible().get();
        RecyclerView grid = (RecyclerView) envelopes.findViewById(R.id.rv_envelope_pinterest);
        // The grid holds the four envelope images the screen starts with.
        assertEquals(4, grid.getAdapter().getItemCount());
        int screen = envelopes.getResources().getDisplayMetrics().widthPixels;
        ImageView firstView = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_envelope_item);
        // Waits until the first image has loaded and been scaled to the full screen width.
        StandIn.await(() -> firstView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) firstView.getDrawable()).getBitmap().getWidth() == screen);
        Bitmap first = ((BitmapDrawable) firstView.getDrawable()).getBitmap();
        // The height keeps a 320:200 ratio to the width, multiplied before dividing so integer
        // division does not drop to 0; a 480 px wide screen gives 480 × 200 / 320 = 300.
        assertEquals(200 * screen / 320, first.getHeight());
        // The image loader singleton is set up and can fetch a picture synchronously.
        assertNotNull(ImageLoader.getInstance().loadImageSync("http://cdn.example/1633f27b-5f49-4da3-9a11-a12dce7d00a5"));
        // An envelope whose picture is gone (the server answers 404) draws its row without it.
        ((EnvelopeAdapter) grid.getAdapter()).setImgUrlList(Arrays.asList("http://cdn.example/goods/999.html"));
        RecyclerView.Adapter adapter = grid.getAdapter();
        // The row is bound directly, without waiting for layout; the test only needs binding to
        // finish without throwing.
        adapter.bindViewHolder(adapter.createViewHolder(grid, 0), 0);

        String mobile = "13700090050";
        String userId = StandIn.login(mobile);
        JSActivity demo = Robolectric.buildActivity(JSActivity.class).setup().visible().get();
        ShadowWebView web = web(demo, R.id.wv_js);
        // The demo screen loads its page from the app's assets, not from the network.
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        try (InputStream in = demo.getAssets().open("index.html")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("AndroidJs.getUserInfo()") && html.contains("function getAppJson(obj)"));
        }
        pageCalls(web, "AndroidJs", "getUserInfo");
        // This bridge is registered as AndroidJs and answers through getAppJson, using userId and
        // phoneNo as keys, not the advert page's userid and userPhone.
        assertEquals("javascript:getAppJson({\"userId\":\"" + userId + "\",\"phoneNo\":\"" + mobile + "\"})", web.getLastLoadedUrl());

        // The list banner screen only has to open and stay open.
        assertFalse(Robolectric.buildActivity(ListBannerActivity.class).setup().visible().get().isFinishing());
    }
}
