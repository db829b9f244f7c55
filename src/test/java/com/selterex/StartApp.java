package com.selterex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.selterex.activity.ADActivity;
import com.selterex.activity.GuideActivity;
import com.selterex.activity.MainActivity;
import com.selterex.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start: `mvn -B test -Dtest=StartApp` launches WelcomeActivity as the launcher would, with the stand-in
 * server running, goes through start-up as a first-time user does to the home tab, and prints and pictures
 * each screen (target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Prints the texts before taking the picture, so a failing snap still leaves the screen's
     * texts in the output.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " " + StandIn.texts(activity.getWindow().getDecorView()));
        System.out.println("   picture: " + StandIn.snap(activity.getWindow(), name));
    }

    @Test
    public void startsToTheHomeTab() throws Exception {
        StandIn.server();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        show(welcome, "1-welcome");

        // The stand-in offers a newer version: the update dialog; "later" goes on.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        // Reading getLatestDialog again is safe, because await returned only once it was non-null.
        Dialog update = ShadowDialog.getLatestDialog();
        System.out.println("== update dialog " + StandIn.texts(update.getWindow().getDecorView()));
        update.findViewById(R.id.regist_tip_dialog_btn_cancel).performClick();
        // idleFor moves the main looper's clock ahead four seconds, so delayed posts from the
        // welcome screen run; the guide screen that follow expects next depends on them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        GuideActivity guide = StandIn.follow(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // Pages 0, 1 and 2 are set without animation, and idle lets each one lay out before it is
        // printed and pictured.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            show(guide, "2-guide-" + (page + 1));
        }
        // Clicks the pager's last child view as the final page's entry; the screen this click
        // starts decides the branch below.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Activity next;
        // The intent is taken once, with no wait, so the click must start the next screen at once;
        // a null here would throw on getComponent.
        android.content.Intent intent = StandIn.nextStarted();
        // If an advert comes first, it is shown and four simulated seconds pass so it moves on to
        // MainActivity by itself; otherwise the same intent builds MainActivity directly.
        if (intent.getComponent().getClassName().equals(ADActivity.class.getName())) {
            next = Robolectric.buildActivity(ADActivity.class, intent).setup().visible().get();
            show(next, "3-advert");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            next = StandIn.follow(MainActivity.class);
        } else {
            next = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        }
        final Activity main = next;
        final RecyclerView categories = (RecyclerView) main.findViewById(R.id.recycler_home_meal_list_classify);
        StandIn.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(main, "4-home");
        assertTrue(main instanceof MainActivity);
    }
}
