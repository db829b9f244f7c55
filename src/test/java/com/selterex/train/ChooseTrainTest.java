/*
 * Robolectric tests of TrainInfoActivity, where the user picks a train number, a departure date
 * and, for an A/B train, a carriage, and the choice is saved to userinfo_cxcc and userinfo_cxfcsj.
 * reset empties those keys, the train-info version, the meal list and the train table before each
 * test, so open() must wait for a fresh train list, seen when traininfo_version becomes "3". close
 * destroys any activity still open and closes the database. Keys are typed one at a time through
 * append, so the screen's text handling sees each key, and offers reads back the
 * AutoCompleteTextView's adapter.
 */
package com.selterex.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.TrainInfoActivity;
import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.db.DBManager;
import com.selterex.presenter.TrainInfoPresenter;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.view.CarriageDialog;
import com.selterex.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Choosing the train on TrainInfoActivity (runTrain, prefix offers, date, whetherAB, carriage). */
@RunWith(RobolectricTestRunner.class)
public class ChooseTrainTest {
    /**
     * Initialised per instance; JUnit builds a new instance for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can take the activity through its teardown even when a test fails midway.
     */
    private ActivityController<TrainInfoActivity> controller;

    @Before
    public void reset() throws Exception {
        StandIn.server();
        SharedPHelper.putValue(app, "userinfo_cxcc", "");
        SharedPHelper.putValue(app, "userinfo_cxfcsj", "");
        // An empty version makes open() wait until the list is downloaded again in this test.
        SharedPHelper.putValue(app, "traininfo_version", "");
        DBManager db = DBManager.getInstance(app);
        db.cleanAllmealList();
        db.cleanAllTrainInfo();
        db.closeDB();
    }

    @After
    public void close() {
        if (controller != null) {
            // pause, stop and destroy follow the lifecycle order; skipping them would leave the
            // activity live into the next test.
            controller.pause().stop().destroy();
        }
        DBManager.getInstance(app).closeDB();
    }

    private TrainInfoActivity open() throws Exception {
        controller = Robolectric.buildActivity(TrainInfoActivity.class).setup();
        // The app stores "3" after loading the train list, and open() returns only once that is
        // done.
        StandIn.await(() -> "3".equals(SharedPHelper.getValue(app, "traininfo_version")));
        return controller.get();
    }

    private static AutoCompleteTextView number(TrainInfoActivity screen) {
        return (AutoCompleteTextView) screen.findViewById(R.id.et_train_info_train_num);
    }

    /** Types keys one by one, as the keyboard does (the screen adds the G/D prefix after the first). */
    private static void type(TrainInfoActivity screen, String keys) {
        for (char key : keys.toCharArray()) {
            // Each append is a separate text change, which is what triggers the G/D prefix;
            // setText would deliver the whole string as one change.
            number(screen).append(String.valueOf(key));
        }
    }

    private static List<String> offers(TrainInfoActivity screen) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = number(screen).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the offered train numbers as strings.
            out.add((String) adapter.getItem(i));
        }
        return out;
    }

    private static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over into the next month or year, so day(1) on 31 December
        // gives 1 January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, plus);
        // This is the format the date dialog shows and the app saves.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static void confirm(TrainInfoActivity screen) {
        screen.findViewById(R.id.btn_train_info_confirm).performClick();
    }

    @Test
    public void choosesAPlainTrainForTomorrowAndClearsTheCart() throws Exception {
        // One item in the cart, goodsId 101 with count 1, so the test can check that confirming a
        // train empties it.
        MealGoodsBean goods = new MealGoodsBean();
        goods.setGoodsId("101");
        goods.setGoodsBuyNumer(1);
        goods.setImages(new ArrayList<ImageBean>());
        DBManager.getInstance(app).updateGoodsBeanCount(goods);
        // Closing after the write lets the activity open the database itself.
        DBManager.getInstance(app).closeDB();

        TrainInfoActivity screen = open();
        type(screen, "10");
        // Typing "1" then "0" gives "G10": the G prefix is added after the first key.
        assertEquals("G10", number(screen).getText().toString());
        // Only trains that start with the typed text are offered: G101 and G102.
        assertEquals(Arrays.asList("G101", "G102"), offers(screen));
        type(screen, "1");

        screen.findViewById(R.id.tv_train_info_train_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dates = ShadowDialog.getLatestDialog();
        // The date dialog labels the day after tomorrow with the date two days ahead.
        assertEquals(day(2), ((TextView) dates.findViewById(R.id.tv_the_day_after_tomorrow)).getText().toString());
        dates.findViewById(R.id.tv_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        confirm(screen);
        // Confirming saves the choice and finishes the screen once the server has answered, so the
        // test polls for that.
        StandIn.await(screen::isFinishing);
        assertEquals("G101", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertEquals(day(1), SharedPHelper.getValue(app, "userinfo_cxfcsj"));
        // The cart item stored at the start is gone after the train is chosen.
        assertEquals(0, DBManager.getInstance(app).queryAllGoodsBean().size());
    }

    /** Picks carriage n on the CarriageDialog the A/B answer opens, and presses 完成. */
    static void carriage(int n) throws Exception {
        // The CarriageDialog opens only after the server's A/B answer, so this polls for it.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof CarriageDialog);
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        WheelView wheel = (WheelView) root.getChildAt(1);
        assertEquals(16, wheel.getAdapter().getItemsCount());
        // The content's first child is the dialog root: child 1 is the WheelView of 16 carriages,
        // indexed from 0 so carriage n is n-1, and child 0 is the header whose second child is the
        // done button.
        wheel.setCurrentItem(n - 1);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void anABTrainTakesAForCarriagesOneToEightElseB() throws Exception {
        TrainInfoActivity screen = open();
        type(screen, "102");
        confirm(screen);
        // Carriage 8 is the last of the A range, so G102A is saved.
        carriage(8);
        assertEquals("G102A", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertTrue(screen.isFinishing());

        // A rebuilt screen shows the saved G102A, so the field is cleared before the number is
        // typed again.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(TrainInfoActivity.class).setup();
        screen = controller.get();
        assertEquals("G102A", number(screen).getText().toString());
        number(screen).setText("");
        type(screen, "102");
        confirm(screen);
        // Carriage 9 falls in the B range; with no date picked, today's date is saved.
        carriage(9);
        assertEquals("G102B", SharedPHelper.getValue(app, "userinfo_cxcc"));
        assertEquals(day(0), SharedPHelper.getValue(app, "userinfo_cxfcsj"));
    }

    @Test
    public void dOffersOnlyDTrainsAndEmptyInputIsChecked() throws Exception {
        TrainInfoActivity screen = open();
        type(screen, "3");
        // Checking D after "G3" was typed empties the field.
        screen.findViewById(R.id.cb_train_info_d).performClick();
        assertEquals("", number(screen).getText().toString());
        type(screen, "3");
        // With D checked, typing "3" offers only D trains.
        assertEquals(Arrays.asList("D301"), offers(screen));
        number(screen).setText("");
        confirm(screen);
        // An empty number is refused with a toast and nothing is saved.
        assertEquals("请输入车次", ShadowToast.getTextOfLatestToast());

        type(screen, "301");
        ((TextView) screen.findViewById(R.id.tv_train_info_train_time)).setText("");
        confirm(screen);
        assertEquals("请选择发车时间", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.cb_train_info_d)).setChecked(false);
        confirm(screen);
        assertEquals("请选择车次类型", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPHelper.getValue(app, "userinfo_cxcc"));
    }

    @Test
    public void theTrainListAnswerClosesTheLoadingDialog() throws Exception {
        TrainInfoActivity screen = open();
        Dialog loading = ProgressDialogUtils.createLineLoadingDialog(screen, "");
        // The presenter gets the loading dialog directly, so the test can check who dismisses it.
        TrainInfoPresenter presenter = new TrainInfoPresenter(screen, null, loading);
        List<Object> got = new ArrayList<Object>();
        // The handler callback collects msg.obj, so the await below ends once the presenter has
        // delivered its answer.
        presenter.set_handler(new Handler(Looper.getMainLooper(), msg -> got.add(msg.obj)));
        loading.show();
        // Requests the train list; after the answer arrives, the presenter must have dismissed the
        // dialog it was given.
        presenter.getTrainNo("version", "0");
        StandIn.await(() -> !got.isEmpty());
        assertFalse(loading.isShowing());
    }
}
