/*
 * Signs the user into the instant-messaging service and opens their group chat. getIMLoginInfo
 * fetches IM credentials for a train and date, stores them here and in Config.user, and creates
 * the shared IM kit. It then calls loginIM, which on success copies chatId to Config.chatId and
 * sends FLAG_IM_LOGIN. addChat joins the group, records it through saveChatroom and starts the
 * chat activity. getIMLoginInfo must succeed first, because only it sets the IM kit and tribe
 * service the other methods use.
 */
package com.selterex.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.selterex.KzlApplication;
import com.selterex.bean.FlagMessageBean;
import com.selterex.constant.Config;
import com.selterex.http.NetConnection;
import com.selterex.utils.SharedPHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IMLoginPresenter extends BasePresenter {
    private IYWTribeService _tribeService;

    private Handler _handler;

    public final static int FLAG_IM_LOGIN = 6;

    private final static String SERVER_FN_GET_LOGIN_INFO = "appImUser/newImUser";

    private final static String SERVER_FN_SAVE_CHATROOMID = "appImTribe/saveImTribe";

    private final static String SERVER_FN_GET_CHATROOMID = "appImTribe/getImTribe";

    /**
     * These are filled by the network callback and read later by the IM callbacks; chatId keeps
     * its previous value when a response lacks groupId.
     */
    private String imUserId = "";
    private String imPassword = "";
    private String chatId = "";

    public IMLoginPresenter(Context _context, FragmentManager _fragmentManager, Dialog _progressDialog) {
        this._context = _context;
        this._fragmentManager = _fragmentManager;
        this._progressDialog = _progressDialog;
    }
    public void getIMLoginInfo(String trainNumber, String trainDate) {
        // The request identifies the user by mobile number under the key imUserId, sending an
        // empty string when no mobile is known, plus the train number and date.
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_GET_LOGIN_INFO, Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject _obj = new JSONObject(result);
                            // getString throws JSONException when a key is missing, and the catch
                            // then dismisses the dialog and returns before the IM kit is created.
                            // For example, a body holding only password sets imPassword but leaves
                            // imUserId and Config.user unchanged.
                            imPassword = _obj.getString("password");
                            imUserId = _obj.getString("imUserId");
                            if(_obj.has("groupId")){
                                chatId = _obj.getString("groupId");
                            }

                            Config.user.setImUserId(_obj.getString("imUserId"));
                            Config.user.setImPassword(_obj.getString("password"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            return;
                        }

                        // The IM kit is keyed by the mobile number, or by an empty string when
                        // that is null, and replaces any kit already held in
                        // KzlApplication.mIMKit.
                        KzlApplication.mIMKit = YWAPI.getIMKitInstance(Config.user.getMobile() == null ? "" : Config.user.getMobile(), "YOUR_IM_APP_KEY");
                        _tribeService = KzlApplication.mIMKit.getTribeService();
                        Toast.makeText(_context, "获取chat信息成功", Toast.LENGTH_SHORT).show();
                        loginIM(imUserId, Config.user.getImPassword());
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "imUserId", Config.user.getMobile() == null ? "" : Config.user.getMobile(), "train", trainNumber,
                "trainDate", trainDate);
    }
    public void loginIM(final String imName, String imPassword) {
        IYWLoginService loginService = KzlApplication.mIMKit.getLoginService();
        YWLoginParam loginParam = YWLoginParam.createLoginParam(imName, imPassword);
        // Logout is issued and login follows at once without waiting for the logout callback,
        // whose results are all ignored.
        loginService.logout(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String description) {

            }
        });
        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // chatId becomes visible to the rest of the app only after a successful login; the
                // dialog is dismissed after the message is sent.
                Config.chatId = chatId;
                _handler.sendMessage(_handler.obtainMessage(FLAG_IM_LOGIN, ""));
                dismissDialog();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String description) {
                // Login errors are only logged, and the Handler gets no message for them.
                dismissDialog();
                Log.e("IM-loginIM:", errCode + ":" + description);
                // 如果登录失败，errCode为错误码,description是错误的具体描述信息
            }
        });
    }

    // 获取所有的聊聊群
    private void getAllChatListFromService() {
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                addChat(chatId);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                dismissDialog();
                Log.e("IM-getAllChatListFromService:", code + ":" + info);
            }
        };
        _tribeService.getAllTribesFromServer(callback);
    }

    public void addChat(final String chatId) {
        IWxCallback mIWxCallback = new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                dismissDialog();
                // The train number and date are read from preferences under the keys shown and
                // sent with the IM user id and group id as key/value pairs.
                String trainNumber = SharedPHelper.getValue(_context, "userinfo_cxcc");
                String trainDate = SharedPHelper.getValue(_context, "userinfo_cxfcsj");
                saveChatroom("train", trainNumber, "trainDate", trainDate,"imUserId",Config.user.getImUserId(),"groupId",chatId);
                // This uses the chatId field rather than the parameter; Long.parseLong throws
                // NumberFormatException if that field is still empty.
                Intent intent = KzlApplication.mIMKit.getTribeChattingActivityIntent(Long.parseLong(IMLoginPresenter.this.chatId));
                _context.startActivity(intent);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                dismissDialog();
                Log.e("IM-addChat:", code + ":" + info);
                // On error code 6 the chat is opened anyway, as on success but without saving the
                // chatroom; any other code is only logged.
                if(code == 6){
                    Intent intent = KzlApplication.mIMKit.getTribeChattingActivityIntent(Long.parseLong(IMLoginPresenter.this.chatId));
                    _context.startActivity(intent);
                }
            }
        };
        // The parameter must be a decimal number, since Long.parseLong throws
        // NumberFormatException otherwise.
        _tribeService.joinTribe(mIWxCallback, Long.parseLong(chatId));
    }
    //保存群信息的到服务器
    private void saveChatroom(Object... kvs) {
        new NetConnection(_context, "http://app.selterex.example/" + SERVER_FN_SAVE_CHATROOMID, Config.Method_POST,
                new NetConnection.ISuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(_context, "保存chatroom成功", Toast.LENGTH_SHORT).show();
                    }
                }, new NetConnection.IFailCallback() {
            @Override
            public void onFail(String result) {
                dismissDialog();
                FlagMessageBean _flagMessage = JSON.parseObject(result, FlagMessageBean.class);
                if (_flagMessage != null) {
                        Toast.makeText(_context, _flagMessage.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, kvs);
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }
}
