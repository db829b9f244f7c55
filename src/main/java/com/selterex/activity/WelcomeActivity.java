/*
 * Runs the launch screen: it shows a logo chosen by distribution channel, enables push and the
 * WeChat API, then asks HomePresenter for a version check whose reply arrives as a message in
 * MyHandler. A failed check, or one that needs no update, calls startLoad. startLoad requests the
 * advert and schedules message 1 three seconds later, and message 1 opens GuideActivity and closes
 * this screen. If an update is needed, UpdateVersionDialog is shown instead. An advert reply puts
 * its first entry into static fields; AsyncImageTask reads them to download the image into app
 * storage and then saves them through SharedPHelper.
 */
package com.selterex.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selterex.KzlApplication;
import com.selterex.R;
import com.selterex.bean.AdverBean;
import com.selterex.bean.UpdateBean;
import com.selterex.presenter.HomePresenter;
import com.selterex.utils.MD5Util;
import com.selterex.utils.ProgressDialogUtils;
import com.selterex.utils.SharedPHelper;
import com.selterex.utils.SystemUtil;
import com.selterex.view.UpdateVersionDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

    /**
     * Started by the handler when an advert arrives and re-created on each onCreate; an AsyncTask
     * instance can be executed only once.
     */
    private static AsyncImageTask _asyncImageTask;
    private static UpdateVersionDialog _updateVersionDialog = null;

    private FragmentManager _fragmentManager;
    /**
     * Static so the static MyHandler can call getAD on it inside startLoad; each onCreate replaces
     * it.
     */
    private static HomePresenter _homePresenter;
    private ImageView iv_start_logo;
    private static UpdateBean updateBean;
    /**
     * Created on the main thread, so every presenter reply sent to it is processed in
     * handleMessage on that thread.
     */
    private final MyHandler _handler = new MyHandler(this);
    /**
     * Advert fields, static so the static handler can fill them. AsyncImageTask reads them and
     * saves them only after the image download, while an empty advert list saves them at once as
     * empty values.
     */
    private static String ad_name;
    private static String img_url;
    private static String showtime;
    private static String redirect_type;
    private static String redirect_param;
    /**
     * Public and static so other classes can use the WeChat API registered in onCreate; it stays
     * null until then.
     */
    public static IWXAPI wxApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A 32-bit window format with dithering reduces colour banding in the full-screen launch
        // image.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_start);

        iv_start_logo = (ImageView) findViewById(R.id.iv_start_logo);
        // Must run after findViewById, because setStartLogo writes into iv_start_logo.
        setStartLogo();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        final String device_token = UmengRegistrar.getRegistrationId(this);

        Log.e("dervice", device_token);

        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

        _fragmentManager = getSupportFragmentManager();

        _progressDialog = ProgressDialogUtils.createLineLoadingDialog(this, "");
        _homePresenter = new HomePresenter(this, _fragmentManager, _progressDialog);
        // Set before the version request below is issued, since every reply this screen handles is
        // processed by this handler.
        _homePresenter.setHandler(_handler);
        _asyncImageTask = new AsyncImageTask();
        // The handler treats 0 and FLAG_UPDATE_APK_FAIL as a failed check and
        // FLAG_UPDATE_APK_SUCCESS as carrying an UpdateBean.
        _homePresenter.getSysVersionNew("versionCode", SystemUtil.getInstance(this).getSysPackageInfo().versionName
                , "sysCode", "1");
    }

    /**
     * Reads UMENG_CHANNEL from the manifest meta-data; a channel not listed in the switch keeps
     * the image the layout already sets.
     */
    private void setStartLogo() {
        String channelName = SystemUtil.getAppMetaData(KzlApplication._context, "UMENG_CHANNEL");
        switch (channelName) {
            case "BS02":
                iv_start_logo.setImageResource(R.mipmap.bs02);
                break;
            case "BS03":
                iv_start_logo.setImageResource(R.mipmap.bs03);
                break;
            case "BS04":
                iv_start_logo.setImageResource(R.mipmap.bs04);
                break;
            case "BS05":
                iv_start_logo.setImageResource(R.mipmap.bs05);
                break;
            case "BS06":
                iv_start_logo.setImageResource(R.mipmap.bs06);
                break;
            case "BS07":
                iv_start_logo.setImageResource(R.mipmap.bs07);
                break;
            case "BS08":
                iv_start_logo.setImageResource(R.mipmap.bs08);
                break;
            case "BS09":
                iv_start_logo.setImageResource(R.mipmap.bs09);
                break;
            case "BS11":
                iv_start_logo.setImageResource(R.mipmap.bs11);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable, so the delayed message 1 from
        // startLoad cannot open GuideActivity once this screen is destroyed.
        _handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Inner class, so it can call getFilesDir and pass WelcomeActivity.this to SharedPHelper. It
     * takes no parameters and reads img_url and the other static advert fields instead.
     */
    private final class AsyncImageTask extends AsyncTask<String, Integer, String> {

        public AsyncImageTask() {

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Because the file is named from the URL, the same advert image always lands in
                // the same file and a new download overwrites it.
                String fileName = MD5Util.md5(img_url); // 把图片的url转为md5值, 作为文件名
                String filesDir = getFilesDir() + ""; // 以包名为文件夹保存
                File cacheFile = new File(filesDir, fileName);
                URL url = new URL(img_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only connecting is limited to 5000 ms; no read timeout is set, so reading the
                // body can take longer.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies the body in 1024-byte chunks; writing only len bytes keeps stale data
                    // from the last, partly filled chunk out of the file.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                    // The fields are saved only after the file is written and both streams are
                    // closed, so a stored img_url points to an image already on disk.
                    SharedPHelper.putValue(WelcomeActivity.this, "ad_name", ad_name);
                    SharedPHelper.putValue(WelcomeActivity.this, "img_url", img_url);
                    SharedPHelper.putValue(WelcomeActivity.this, "showtime", showtime);
                    SharedPHelper.putValue(WelcomeActivity.this, "redirect_type", redirect_type);
                    SharedPHelper.putValue(WelcomeActivity.this, "redirect_param", redirect_param);
                }
                result = "广告图片保存成功";
            } catch (Exception e) {
                e.printStackTrace();
                result = "广告图片保存失败";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


    /**
     * Static, with a WeakReference to the activity, so queued messages such as the delayed message
     * 1 do not keep a closed activity from being garbage collected.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<BaseActivity> activity;

        public MyHandler(BaseActivity _context) {
            activity = new WeakReference<>(_context);
        }

        @Override
        public void handleMessage(Message msg) {
            // After the user has left this screen a late reply opens no dialog and no further
            // screen; only a received advert (5) is still saved.
            if (msg.what != HomePresenter.FLAG_ADVER && (activity.get() == null || activity.get().isFinishing())) {
                return;
            }
            switch (msg.what) {
                case 0://检查更新失败
                    startLoad();
                    break;
                case HomePresenter.FLAG_UPDATE_APK_SUCCESS://获取版本列表  联网成功结果
                    updateBean = (UpdateBean) msg.obj;//接收接口返回的数据 并赋值给全局变量updateBean
                    if (updateBean != null) {
                        // A getIsUpdate() of 0 shows the update dialog and skips startLoad; any
                        // other value goes on to the advert request and the guide screen.
                        if (updateBean.getIsUpdate() == 0) {
                            _updateVersionDialog = new UpdateVersionDialog(activity.get(), R.style.updateDialog, this);
                            // An enforcement value of 1 makes the dialog a compulsory update; any
                            // other value leaves it optional.
                            if (updateBean.getEnforcement() == 1) {
                                _updateVersionDialog.setCompelUpdate(true);
                            }
                            _updateVersionDialog.setUpdateContent(updateBean.getUpdateLog());
                            _updateVersionDialog.setUpdateUrl(updateBean.getApkUrl());
                            _updateVersionDialog.show();
                        } else {
                            startLoad();
                        }
                    } else {
                        startLoad();
                    }
                    break;
                case HomePresenter.FLAG_ADVER://获取动画广告
                    List<AdverBean> mAdverList = (List<AdverBean>) msg.obj;
                    // Only the first advert is used, and showtime is fixed at "3" instead of being
                    // read from the bean.
                    if (mAdverList.size() > 0) {
                        AdverBean _adverBean = mAdverList.get(0);
                        ad_name = _adverBean.getaName();
                        img_url = _adverBean.getTopImage();
                        showtime = "3";
                        redirect_type = _adverBean.getOpenType();
                        redirect_param = _adverBean.getaUrl();
                        // The download runs in the background, independently of the three-second
                        // timer from startLoad, so the guide screen can open before the image is
                        // saved.
                        _asyncImageTask.execute();
                    } else {
                        // With no advert, empty values and a showtime of "0" are saved at once,
                        // replacing whatever an earlier launch stored.
                        ad_name = "";
                        img_url = "";
                        showtime = "0";
                        redirect_type = "";
                        redirect_param = "";
                        SharedPHelper.putValue(activity.get(), "ad_name", ad_name);
                        SharedPHelper.putValue(activity.get(), "img_url", img_url);
                        SharedPHelper.putValue(activity.get(), "showtime", showtime);
                        SharedPHelper.putValue(activity.get(), "redirect_type", redirect_type);
                        SharedPHelper.putValue(activity.get(), "redirect_param", redirect_param);
                    }
                    break;
                case HomePresenter.FLAG_UPDATE_APK_FAIL:
                    startLoad();
                    break;
                case HomePresenter.FLAG_AD_FAIL:
                    // A failed advert request moves to the guide screen at once instead of waiting
                    // for the delayed message.
                    sendEmptyMessage(1);
                    break;
                case 1:
                    if(activity.get()!=null){
                        Intent mIntent = new Intent(activity.get(), GuideActivity.class);
                        activity.get().startActivity(mIntent);
                        activity.get().exit();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Issues the advert request and, separately, schedules message 1 after 3000 ms, so the
         * guide screen opens about three seconds later whether or not the advert reply has come
         * back.
         */
        public void startLoad() {
            _homePresenter.getAD("type", "001", "sysType", "1");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEmptyMessage(1);
                }
            }, 3000);
        }
    }
}
