/*
 * Small HTTP helpers built on HttpURLConnection. httpGet and httpPost each run one request on a
 * new thread and read the whole body into memory. They deliver the body string, or the caught
 * MalformedURLException or IOException, to an HttpCallback through a Handler created on the
 * calling thread. buildQuery turns the parameter map into the key=value string both methods send.
 * The remaining static helpers check network state, map exceptions and status codes to display
 * text, and log only while the shared debugLogEnabled flag, which AppUpdater.disableLogging
 * clears, is true.
 */
package com.vector.update_app.custom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class HttpClient {

    /**
     * Read on every logMessage and logException call, so changing it takes effect at once for all
     * callers.
     */
    public static boolean debugLogEnabled = true;

    /**
     * Both methods run on the thread whose Looper the request's Handler captured, never on the
     * worker thread.
     */
    public interface HttpCallback {
        void onSuccess(String xml);//成功回调

        void onError(Exception e);//失败回调

    }

    /**
     * HttpGet request
     */
    public static void httpGet(final String url, final Map<String, String> params, final HttpCallback callback) {
        // new Handler() binds to the calling thread's Looper, so httpGet must be called from a
        // thread that has one, such as the main thread; results are posted back there.
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    StringBuilder s = new StringBuilder(url);
                    if (params.size() > 0) {
                        s.append("?").append(buildQuery(params));
                    }
                    String urlPath = s.toString();
                    URL urlphon = new URL(urlPath);
                    urlConnection = (HttpURLConnection) urlphon.openConnection();

                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    // Connecting and each read may wait up to 10 seconds before throwing
                    // SocketTimeoutException, which is an IOException and lands in the catch
                    // below.
                    urlConnection.setConnectTimeout(10000);//设置超时
                    urlConnection.setReadTimeout(10000);//设置超时
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // A non-200 status is only logged here. For 4xx and 5xx codes, getInputStream
                    // then throws, so the request ends in the IOException branch.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        logMessage("ResponseCode ERROR:" + getHttpErrorMessage(urlConnection.getResponseCode()));
                    }
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedInputStream input = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The body is copied in 1024-byte chunks into memory until read returns -1 at
                    // end of stream.
                    byte[] buffer = new byte[1024];
                    int offset;
                    while ((offset = input.read(buffer)) != -1) {
                        output.write(buffer, 0, offset);
                    }
                    input.close();
                    inputStream.close();
                    // The bytes go into a final array so the posted Runnable can use them; new
                    // String uses the platform default charset.
                    final byte[] bs1 = output.toByteArray();
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(new String(bs1));
                            }
                        });
                    }
                } catch (final MalformedURLException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } catch (final IOException e) {

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } finally {
                    // Runs after success or a caught failure, releasing the connection either way.
                    if (urlConnection != null) {
                        urlConnection.disconnect();//使用完关闭TCP连接，释放资源
                    }
                }
            }
        }).start();
    }


    /**
     * HttpPost Request
     */
    public static void httpPost(final String url, final Map<String, String> params, final HttpCallback callback) {
        // Same Looper requirement as httpGet, since the Handler is created here on the caller's
        // thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url1 = new URL(url);
                    conn = (HttpURLConnection) url1.openConnection();
                    // setDoOutput(true) is required before getOutputStream so the form body can be
                    // written.
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);//设置超时
                    conn.setReadTimeout(10000);//设置超时
                    conn.setRequestMethod("POST");
                    // The body is the buildQuery string as UTF-8 bytes, so a null or empty map
                    // sends an empty body.
                    String query = buildQuery(params);
                    byte[] data = query.getBytes("utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    // getResponseCode sends the request and reads the status. Only 200 is read as
                    // success; any other code is logged and thrown as an IOException carrying the
                    // category text, which the catch below delivers to onError.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedInputStream input = new BufferedInputStream(inputStream);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int offset;
                        while ((offset = input.read(buffer)) != -1) {
                            output.write(buffer, 0, offset);
                        }
                        inputStream.close();
                        input.close();
                        final byte[] bs1 = output.toByteArray();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(new String(bs1));
                                }
                            });
                        }
                    } else {
                        logMessage("ResponseCode ERROR:" + getHttpErrorMessage(conn.getResponseCode()));
                        throw new IOException(getHttpErrorMessage(conn.getResponseCode()));
                    }
                } catch (final MalformedURLException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } catch (final IOException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect(); //使用完关闭TCP连接，释放资源
                    }
                }
            }
        }).start();
    }

    /**
     * Map转换成字符串
     */
    private static String buildQuery(Map<String, String> params) {
        // A null or empty map gives "". Otherwise it joins key=value pairs with "&" in keySet
        // iteration order and drops the trailing "&", e.g. {a=1, b=2} gives "a=1&b=2".
        StringBuilder query = new StringBuilder();
        if ((params == null) || (params.size() == 0)) {
            return "";
        }
        for (String key : params.keySet()) {
            query.append(key)
                    .append("=")
                    .append(params.get(key))
                    .append("&");
        }
        query.deleteCharAt(query.length() - 1);
        return query.toString();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager or active network counts as unavailable; true requires the
        // active network to report itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 获取错误提示文字
     */
    public static String getErrorMessage(Exception e) {
        // The default text covers a null or unrecognised exception, and the first matching type
        // wins.
        String msg = "未知异常";
        if (e != null) {
            if (e instanceof UnknownHostException) {
                msg = "服务器网络异常";
            } else if (e instanceof SocketTimeoutException) {
                msg = "网络连接超时";
            } else if (e instanceof JSONException) {
                msg = "Json解析异常";
            } else if (e instanceof ConnectException) {
                msg = "网络连接异常";
            }
        }
        return msg;
    }

    /**
     * 获取Http错误状态吗提示
     */
    public static String getHttpErrorMessage(int code) {
        // 500 and above map to the server text, 400 to 499 to the interface text, and anything
        // else to a text that includes the code, e.g. 302 gives "... code = 302".
        return code >= 500 ? "服务器异常" : (code < 500 && code >= 400) ? "接口异常" : String.format(Locale.getDefault(), "未知异常 code = %d", code);
    }

    /**
     * 打印异常信息
     */
    public static void logException(Exception e) {
        // Stack traces print only while logging is enabled.
        if (debugLogEnabled) {
            e.printStackTrace();
        }
    }

    /**
     * 打印信息
     */
    public static void logMessage(String msg) {
        if (debugLogEnabled) {
            // Messages go out at warn level under one fixed tag, so they can be filtered together.
            Log.w("Homed_Update", msg);
        }
    }
}
