/*
 * Sends a form-encoded POST from a new background thread for each constructor call and reports the
 * result on the main thread through one of two callbacks. The worker rewrites the url with
 * redirect, encodes the pairs with encode, sends them with post, then reads the JSON body's flag
 * to pick which callback runs and with what text. Only the posted Runnable touches the callbacks,
 * so they always run on the main looper, and no state is shared between requests.
 */
package com.selterex.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the key/value pairs form-encoded to url on a background thread and answers on the main thread:
 * flag "1" → onSuccess(data as text), any other flag → onFail(whole body),
 * transport error / non-200 / non-JSON → onFail(NET_FAIL).
 */
public class NetConnection {

    private static final String TAG = "NetConnection";
    /**
     * Same JSON shape as a server failure, so fail callbacks can parse one format for both cases.
     */
    private static final String NET_FAIL = "{\"flag\":\"-1\",\"message\":\"网络连接失败\"}";
    /**
     * Milliseconds, used for both the connect and the read timeout in post.
     */
    private static final int TIMEOUT = 10000;

    public interface ISuccessCallback {
        void onSuccess(String result);
    }

    public interface IFailCallback {
        void onFail(String result);
    }

    /**
     * Work starts at construction; there is no separate start call and no way to cancel.
     */
    public NetConnection(Context context, final String url, int method,
                         final ISuccessCallback successCallback, final IFailCallback failCallback,
                         final Object... kvs) {
        // Built on the main looper so results are delivered to the main thread whichever thread
        // constructs this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // post returns null on a transport error or a non-200 answer, which then falls
                // into the NET_FAIL case.
                String body = post(redirect(url), encode(kvs));
                final boolean ok;
                final String text;
                JSONObject json = null;
                if (body != null) {
                    try {
                        // OrderedField keeps the keys in server order, so data re-serialised below
                        // keeps that order.
                        json = JSON.parseObject(body, Feature.OrderedField);
                    } catch (Exception e) {
                        Log.e(TAG, "not JSON from " + url + ": " + body);
                    }
                }
                // Reached for a null body or one that did not parse as a JSON object.
                if (json == null) {
                    ok = false;
                    text = NET_FAIL;
                } else if ("1".equals(json.getString("flag"))) {
                    ok = true;
                    Object data = json.get("data");
                    // No data key gives "" to onSuccess, not null.
                    if (data == null) {
                        text = "";
                    } else if (data instanceof String) {
                        // A string value is passed on bare, e.g. "data":"ok" gives ok without
                        // quotes.
                        text = (String) data;
                    } else {
                        // Objects and arrays are turned back into JSON text, e.g. "data":{"a":1}
                        // gives {"a":1}.
                        text = JSON.toJSONString(data);
                    }
                } else {
                    ok = false;
                    // The whole body is passed on so the fail callback can read the server's
                    // message itself.
                    text = body;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            if (successCallback != null) {
                                successCallback.onSuccess(text);
                            }
                        } else if (failCallback != null) {
                            // Each null callback is skipped, so a request may be fired with
                            // neither callback.
                            failCallback.onFail(text);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Applies the system property selterex.server (e.g. http://127.0.0.1:8090/): its scheme and
     * host[:port] replace the url's, the path and query are kept. Unset → url as written.
     */
    public static String redirect(String url) {
        String server = System.getProperty("selterex.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        // "://" has no letters, so searching the original url finds the same place the lower-case
        // check did.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        // Trailing slashes are trimmed so server "x/" plus rest "/a" gives "x/a", not "x//a".
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }

    /**
     * Reads kvs as key, value, key, value; an odd count leaves the last key with an empty value
     * and a null key or value becomes "". E.g. ("a", 1, "b c") gives "a=1&b+c=".
     */
    private static String encode(Object... kvs) {
        StringBuilder sb = new StringBuilder();
        if (kvs == null) {
            return "";
        }
        try {
            for (int i = 0; i < kvs.length; i += 2) {
                Object k = kvs[i];
                Object v = i + 1 < kvs.length ? kvs[i + 1] : null;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(k == null ? "" : String.valueOf(k), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this wraps an exception that is not expected
            // to occur.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * @return the response body, or null on a transport error or a non-200 answer
     */
    private static String post(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] out = form.getBytes("UTF-8");
            // The length is known up front, so the body is streamed with that exact length instead
            // of being buffered or chunked.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            // Any status other than 200 yields null, which the caller reports as NET_FAIL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "request to " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including early returns and exceptions.
                conn.disconnect();
            }
        }
    }
}
