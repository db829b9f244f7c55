/*
 * Calls LoginPresenter directly, with no screen, to check that a success reply, an error reply and
 * a refused connection each reach it the way the UI depends on. Replies are observed through the
 * handler the test installs, which records each Message.what, and through toasts for errors. The
 * last step starts a server, stops it at once and points selterex.server at its address, so that
 * request must fail on the network.
 */
package com.selterex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selterex.StandIn;
import com.selterex.presenter.LoginPresenter;
import com.selterex.utils.SharedPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {

    /**
     * Message codes in order of arrival: the waits below treat 0 as a completed code request and 1
     * as a successful login.
     */
    private final List<Integer> messages = new ArrayList<Integer>();

    private LoginPresenter presenter(Application app) {
        LoginPresenter presenter = new LoginPresenter(app, null, null);
        // The handler is bound to the main looper, so a message is recorded only when that looper
        // runs.
        presenter.set_handler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        return presenter;
    }

    @Test
    public void successFailureAndTransportErrorReachThePresenter() throws Exception {
        final StandInServer server = StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        LoginPresenter presenter = presenter(app);
        String mobile = "13712345678";

        presenter.getSMSCode("userId", "", "mobile", mobile, "smsType", "0");
        StandIn.await(() -> messages.contains(0));
        // Read after the first message, so the server has already stored the issued code.
        String code = server.store().smsCodes.get(mobile);

        // Arguments go in as key-value pairs; smsCode is whichever of 000000 and 111111 differs
        // from the issued code.
        presenter.login("mobile", mobile, "smsCode", "000000".equals(code) ? "111111" : "000000", "flag", "1", "visitCount", "BS02");
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        presenter.getSMSCode("userId", "", "mobile", mobile, "smsType", "0");
        // Waits for the second message so that the fresh code is in the store before it is read on
        // the next line.
        StandIn.await(() -> messages.size() == 2);
        presenter.login("mobile", mobile, "smsCode", server.store().smsCodes.get(mobile), "flag", "1", "visitCount", "BS02");
        StandIn.await(() -> messages.contains(1));
        assertEquals(mobile, SharedPHelper.getValue(app, "userinfo_phone"));
        assertEquals(server.store().usersByMobile.get(mobile).getString("userId"), SharedPHelper.getValue(app, "userinfo_userid"));

        // Port 0 lets the system pick a free port; once the server is stopped, nothing is serving
        // at that address.
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        System.setProperty("selterex.server", stopped.baseUrl());
        try {
            // Cleared so the wait below can only end on a toast raised by this request.
            ShadowToast.reset();
            presenter.getSMSCode("userId", "", "mobile", mobile, "smsType", "0");
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("网络连接失败"));
        } finally {
            StandIn.server();
        }
    }
}
