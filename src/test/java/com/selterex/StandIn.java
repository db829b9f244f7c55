package com.selterex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterex.presenter.LoginPresenter;
import com.selterex.utils.SharedPHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Test support: starts the stand-in server in-process once and points the app at it, waits for answers
 * that come back from other threads, follows the screens the app starts, and reads what a screen shows.
 */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("selterex.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive from another thread). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request is in flight and runs what the answers posted, so none lands in a later test. */
    public static void settle() throws Exception {
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("NetConnection".equals(thread.getName())) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Logs in with an SMS code through the app's LoginPresenter, as LoginActivity does; returns the user id. */
    public static String login(String mobile) throws Exception {
        final StandInServer s = server();
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> got = new ArrayList<Integer>();
        LoginPresenter presenter = new LoginPresenter(app, null, null);
        presenter.set_handler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        presenter.getSMSCode("userId", "", "mobile", mobile, "smsType", "0");
        await(() -> got.contains(0));
        presenter.login("mobile", mobile, "smsCode", s.store().smsCodes.get(mobile), "flag", "1", "visitCount", "BS02");
        await(() -> got.contains(1));
        return SharedPHelper.getValue(app, "userinfo_userid");
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts another screen, then creates, starts, resumes and shows it. */
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = nextStarted()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().visible().get();
    }

    /** The texts of the shown TextViews (buttons and fields too) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of a screen or dialog window as target/screens/NAME.png (needs native graphics). */
    public static File snap(Window window, String name) throws Exception {
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
