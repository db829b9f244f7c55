package com.selterex.train;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Screens a test opened; their bus subscriptions end with the test, so later tests' events do not reach them. */
public class OpenedScreens extends ExternalResource {
    private final List<Activity> opened = new ArrayList<Activity>();

    <T extends Activity> T opened(T screen) {
        opened.add(screen);
        return screen;
    }

    /** The home tab, once its meal classes are shown. */
    MainActivity home() throws Exception {
        MainActivity main = opened(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        StandIn.await(() -> ((RecyclerView) main.findViewById(R.id.recycler_home_meal_list_classify)).getAdapter() != null);
        return main;
    }

    @Override
    protected void after() {
        for (Activity screen : opened) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }
}
