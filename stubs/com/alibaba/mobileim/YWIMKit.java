// Stand-in for the Alibaba OpenIM SDK (com.alibaba.mobileim.YWIMKit): one user's IM kit. Plain
// stand-in with no IM server: login and joining a group always succeed, and callbacks run on the
// main thread. The kit keeps its login state and the groups joined; the chat screen
// (StandInChatActivity) and the conversation list (StandInConversationFragment) are plain
// stand-ins built in code. Written from the app's callers.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.List;

public class YWIMKit {
    private final String userId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String loginUserId;
    private final List<Long> tribeIds = new ArrayList<Long>();

    /** appKey: the IM app key; the stand-in has no server to show it to. */
    YWIMKit(String userId, String appKey) {
        this.userId = userId;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    /** Opens the chat of group tribeId (StandInChatActivity, extra EXTRA_TRIBE_ID). */
    public Intent getTribeChattingActivityIntent(long tribeId) {
        Intent intent = new Intent(appContext(), StandInChatActivity.class);
        intent.putExtra(StandInChatActivity.EXTRA_TRIBE_ID, tribeId);
        return intent;
    }

    /** A new conversation list of this kit's user (its joined groups). */
    public Fragment getConversationFragment() {
        Fragment fragment = new StandInConversationFragment();
        Bundle args = new Bundle();
        args.putString(StandInConversationFragment.ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    // The stand-in's own state.

    /** The user id of the current login, or null when logged out. */
    public String getLoginUserId() {
        return loginUserId;
    }

    /** The groups joined, oldest first (a copy). */
    public synchronized List<Long> getJoinedTribeIds() {
        return new ArrayList<Long>(tribeIds);
    }

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, final IWxCallback callback) {
            loginUserId = param.userId;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            loginUserId = null;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    };

    private final IYWTribeService tribeService = new IYWTribeService() {
        @Override
        public void joinTribe(final IWxCallback callback, final long tribeId) {
            synchronized (YWIMKit.this) {
                if (!tribeIds.contains(tribeId)) {
                    tribeIds.add(tribeId);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(tribeId);
                }
            });
        }

        @Override
        public void getAllTribesFromServer(final IWxCallback callback) {
            final List<Long> ids = getJoinedTribeIds();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(ids);
                }
            });
        }
    };

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The running application. The real SDK is handed it when initialised, which the app never
     * does, so the stand-in asks the framework for it.
     */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
