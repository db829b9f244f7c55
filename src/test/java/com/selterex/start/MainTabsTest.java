/*
 * Robolectric tests of MainActivity that cover the first-run mask over the home tab, tab switching
 * under the one-second tap guard, the return to home through an EventBus message, and the discover
 * tab's web page and key handling. Each test starts from StartUpTest.freshStart, which resets the
 * StandIn server and the static user, and tearDown closes the DBManager database afterwards.
 * homeLoaded builds a visible MainActivity and polls until the home text "饮品" is on screen, so
 * later checks run against a loaded home tab. shown idles the main looper before it reads the
 * fragment container, so the tab it reports is the one the latest click asked for.
 */
package com.selterex.start;

import static com.selterex.start.StartUpTest.freshStart;
import static com.selterex.start.StartUpTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.MainActivity;
import com.selterex.data.BusEventMsg;
import com.selterex.db.DBManager;
import com.selterex.fragment.AccountFragment;
import com.selterex.fragment.DiscoverFragment;
import com.selterex.fragment.HomeFragment;
import com.selterex.utils.SharedPHelper;
import com.selterex.widget.CustomTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

/** The main tabs with their mask, and the discover tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Set in setUp and used again by tearDown to reach the DBManager singleton.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = freshStart();
    }

    @After
    public void tearDown() {
        // Closes the singleton's database after every test, as ChooseTrainTest does in its own
        // teardown.
        DBManager.getInstance(app).closeDB();
    }

    /** The tab guard (MainActivity.isTooFast) counts real time: one second since the last tab tap. */
    private static void waitASecond() throws InterruptedException {
        // This blocks for a full second of wall-clock time; idling the looper would not move the
        // time the guard compares against.
        Thread.sleep(1000);
    }

    private static Fragment shown(MainActivity main) {
        // Fragment transactions run on the main looper, so findFragmentById could still return the
        // previous tab without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_container);
    }

    private static MainActivity homeLoaded() throws Exception {
        // setup() drives create, start and resume; visible() attaches the window so clicks and
        // isShown() behave as on a device.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // StandIn.await polls the condition until it holds, because the home content arrives
        // through a server reply rather than synchronously.
        StandIn.await(() -> StandIn.texts(main.getWindow().getDecorView()).contains("饮品"));
        return main;
    }

    @Test
    public void tabsSwitchWithTheGuardAndTheMaskStepsThrough() throws Exception {
        MainActivity main = homeLoaded();
        // By the time the home text is shown, every dialog opened during loading must have been
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no spinner stays over the home tab", dialog.isShowing());
        }

        // After one second of looper time the app has stored main_mask as "1"; the second test
        // presets the same value before launch.
        idle(1000);
        assertEquals("1", SharedPHelper.getValue(app, "main_mask"));
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The mask is the last child added to the content root, so it is drawn over everything
        // else on the screen.
        View mask = root.getChildAt(root.getChildCount() - 1);
        // getCreatedFromResId names the mipmap behind the background; each click steps 01 to 02 to
        // 03, and the third click hides the mask.
        assertEquals(R.mipmap.main_mask_01, shadowOf(mask.getBackground()).getCreatedFromResId());
        mask.performClick();
        assertEquals(R.mipmap.main_mask_02, shadowOf(mask.getBackground()).getCreatedFromResId());
        mask.performClick();
        assertEquals(R.mipmap.main_mask_03, shadowOf(mask.getBackground()).getCreatedFromResId());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());

        // Keeps the discover tap below outside the one-second guard window.
        waitASecond();

        main.findViewById(R.id.btn_tab_discover).performClick();
        assertTrue(shown(main) instanceof DiscoverFragment);
        main.findViewById(R.id.btn_tab_account).performClick();
        // The account tap comes straight after the discover tap, so it falls inside the guard
        // window and is ignored.
        assertTrue("a second tap within a second is dropped", shown(main) instanceof DiscoverFragment);
        assertTrue(main.findViewById(R.id.btn_tab_discover).isSelected());
        // The only visible sign of selection checked here is the text colour, which must differ
        // between the selected tab and another tab.
        assertNotEquals("the selected tab looks different", ((Button) main.findViewById(R.id.btn_tab_home)).getCurrentTextColor(),
                ((Button) main.findViewById(R.id.btn_tab_discover)).getCurrentTextColor());
        // After one more real second the same account tap is accepted.
        waitASecond();
        main.findViewById(R.id.btn_tab_account).performClick();
        assertTrue(shown(main) instanceof AccountFragment);
        assertTrue(main.findViewById(R.id.btn_tab_account).isSelected());

        // A BusEventMsg with id 2, posted on the default bus, sends MainActivity back to
        // HomeFragment and reselects the home tab.
        BusEventMsg backHome = new BusEventMsg();
        backHome.setId(2);
        EventBus.getDefault().post(backHome);
        // shown() idles the looper first, so the switch is seen even if the subscriber runs on the
        // main thread.
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.btn_tab_home).isSelected());
    }

    @Test
    public void discoverShowsItsPageAndTakesTheKeys() throws Exception {
        // Storing "1" before launch gives main_mask the value the first test sees after the mask
        // has been shown.
        SharedPHelper.putValue(app, "main_mask", "1");
        MainActivity main = homeLoaded();
        // Moves the discover tap outside the guard window.
        waitASecond();
        main.findViewById(R.id.btn_tab_discover).performClick();
        assertTrue(shown(main) instanceof DiscoverFragment);
        assertTrue(StandIn.texts(main.findViewById(R.id.ll_fragment_container)).contains("发现"));
        // The discover page's CustomTitle keeps its left button hidden, unlike ADActivity's title,
        // whose left button leaves the screen.
        assertFalse("a tab's title has no back arrow", ((CustomTitle) main.findViewById(R.id.ct_discover_title)).getLeftBtn().isShown());
        WebView page = (WebView) main.findViewById(R.id.wv_discover);
        // The discover page is loaded from the bundled assets folder, not from the server.
        assertEquals("file:///android_asset/discover.html", shadowOf(page).getLastLoadedUrl());

        // The menu key is not consumed, so onKeyDown returns false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // While the WebView reports history, back must not finish the activity.
        shadowOf(page).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("back goes through the page history first", main.isFinishing());
        shadowOf(page).setCanGoBack(false);
        // With no history left, the same back key finishes MainActivity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
