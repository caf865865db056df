/*
 * Wraps one shared Apache HttpClient for the app's HTTP calls and turns responses into streams,
 * strings, bitmaps or local files. getHttpClient builds a pooled client on first use. Every call
 * then funnels into request(HttpUriRequest), which returns the body stream only for status 200 and
 * null otherwise. The string, bitmap and file helpers read and close that stream themselves, while
 * callers of the two request methods must close it. shutdown discards the pool, and the next
 * getHttpClient call builds a new one.
 */
package com.dravitix.player.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.utils.FileReaderUtils;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 封装 apache http client调用的类
 */
public class HttpClients {

    private static final String LOG_TAG = "test";
    public static final String HTTP_METHOD_GET = "get";
    public static final String HTTP_METHOD_POST = "post";
    /**
     * All timeouts are in milliseconds. WAIT_TIMEOUT bounds the wait for a pooled connection,
     * CONNECT_TIMEOUT the TCP connect, and READ_TIMEOUT the gap allowed between received data.
     */
    public static final int WAIT_TIMEOUT = 15000;
    /**
     * The pool holds at most 50 connections in total and at most 20 to any one route.
     */
    public static final int MAX_TOTAL_CONNECTIONS = 50;
    public static final int MAX_ROUTE_CONNECTIONS = 20;
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 20000;
    public static final String DEFAULT_CHARSET = "utf-8";

    /**
     * Shared by all threads; getHttpClient creates it and shutdown resets it to null.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
			// 设置连接池属性
			HttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(httpParams,
					MAX_TOTAL_CONNECTIONS);
			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
					MAX_ROUTE_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					connPerRoute);
			// 设置 连接超时 与 读超时
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
			// 设置 支持http协议
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only plain http on port 80 is registered, so this client cannot execute https URLs.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			// 创建http client
			httpClient = new DefaultHttpClient(conMgr, httpParams);
        }
		// This runs on every call, not only at creation, and replaces the handler each time. It
		// allows up to 3 retries on I/O failure and does not resend requests that were already
		// fully sent.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
        return httpClient;
    }


    /**
     *request(发起http请求）
     */
    public static InputStream request(HttpUriRequest httpUriRequest) {

        // Only a 200 status returns the body stream. Other statuses and any exception close the
        // stream and return null, so a null result covers both network and HTTP errors. The caller
        // owns a non-null stream and must close it, which also frees the pooled connection.
        InputStream inputStream = null;
        HttpClient httpclient = getHttpClient();
        try {
            HttpResponse response = httpclient.execute(httpUriRequest);
            inputStream = response.getEntity().getContent();
            StatusLine statusLine = response.getStatusLine();
            Log.d(LOG_TAG, String.format("url=%s,status=%s", httpUriRequest.getURI(), statusLine));
            if (statusLine.getStatusCode() != 200) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 关闭连接
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }

        }

        return inputStream;
    }

    /**
     * 备注：inputstream 需要手动关闭;
     */
    public static InputStream request(String url, Map<String, String> params, String charset, String method) {
        // A blank charset falls back to utf-8 and a null map to an empty one, so both branches can
        // iterate without null checks.
        if (StringUtils.isBlank(charset)) {
            charset = DEFAULT_CHARSET;
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // 如果是get方法，将参数写在url后面，用？连接
        if (StringUtils.isNotBlank(method) && method.equalsIgnoreCase(HTTP_METHOD_POST)) {
            // The request is posted only when the method equals "post", ignoring case. A null,
            // blank or any other method is sent as GET.
            HttpPost httpPost = new HttpPost(url);
            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            if (params != null) {
                Set<String> keys = params.keySet();
                for (Iterator<String> i = keys.iterator(); i.hasNext(); ) {
                    String key = i.next();
                    list.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            Log.d(LOG_TAG, "-- post " + list.toString());
            try {
                // The form body is always encoded as utf-8; the charset argument only fills the
                // Charset header.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, DEFAULT_CHARSET);
                httpPost.setEntity(entity);
                httpPost.setHeader("Charset", charset);
                return request(httpPost);
            } catch (Exception e) {
                // If building the entity fails, nothing is sent and control falls through to
                // return null.
                e.printStackTrace();
            }
        } else {
            // Each value is URL encoded (UTF-8) before the pairs are joined. Iteration order follows
            // the map, so a HashMap gives no fixed order.
            Iterator<String> iterator = params.keySet().iterator();
            StringBuilder paramsSB = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                paramsSB.append(key).append("=").append(Uri.encode(value)).append("&");
            }
            // Drops the trailing '&'. For example, params a=1 and q="x y" build "a=1&q=x%20y&" and
            // become "a=1&q=x%20y". With no params, no '?' is added to the URL.
            if (paramsSB.length() > 0) {
                paramsSB.replace(paramsSB.length() - 1, paramsSB.length(), "");
            }
            HttpGet httpGet = new HttpGet(url + (paramsSB.length() == 0 ? "" : "?" + paramsSB
                    .toString()));
            httpGet.setHeader("Charset", charset);
            return request(httpGet);
        }
        return null;
    }

    /**
     * 备注： inputstream 已经手动关闭
     */
    public static String request2String(HttpUriRequest httpUriRequest,boolean isCompress) {
        // Returns null when the request failed. Compressed bodies are wrapped in
        // InflaterInputStream, which expects zlib-format deflate data. Closing the underlying
        // stream afterwards frees the connection.
        InputStream inputStream = request(httpUriRequest);
        String result = null;
        if(isCompress && inputStream != null)
            result = inputStream2String(new InflaterInputStream(inputStream));
        else
            result = inputStream2String(inputStream);
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String request2String(String url, Map<String, String> params, String charset, String method, boolean isCompress) {
        InputStream inputStream = request(url, params, charset, method);
        // Unlike the HttpUriRequest overload, this one returns an empty string, not null, when the
        // request fails.
        String result = "";
        if (inputStream != null) {
            if(isCompress)
                result = inputStream2String(new InflaterInputStream(inputStream));
            else
                result = inputStream2String(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String get(String url,boolean isCompress) {
        // Null params and an empty charset make a plain GET with utf-8 in the Charset header.
        return request2String(url, null, "", "get",isCompress);
    }

    private static String inputStream2String(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            // The bytes are decoded with the platform default charset, not the charset given to
            // request.
            byte[] bytes = FileReaderUtils.read(inputStream);
            result = new String(bytes);



        } else {
            Log.i(LOG_TAG, "inputstream is null");
        }

        return result;
    }

    public static void shutdown() {
        // Closes every pooled connection. Clearing the field makes the next getHttpClient call
        // build a fresh client.
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }
    /**
     * Returns null when the request fails or the data cannot be decoded. The stream is closed so
     * its connection returns to the pool.
     */
    public static Bitmap getURLBitmap(String uriPic,Context context){

        Bitmap bitmap = null;
        HttpGet httpRequest = new HttpGet(uriPic);

        InputStream bis = HttpClients.request(httpRequest);

        if(bis!=null){
            bitmap = BitmapFactory.decodeStream(bis);
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;

    }

    /**
     * Downloads the playlist at m3u8 into offline path/name/a.m3u8 and returns that file's
     * absolute path. Any failure is caught and yields null, including the null stream from a
     * non-200 response. In that case the folder and an empty file may already exist.
     */
    public static String getDataSource(String name, String bitrates, String m3u8){
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String path = null;
        try {
            inputStream = request(m3u8, null, null, "get");
            File file1 = new File(FileUtils.getOfflinePath() + "/" + name);
            if (!(file1.exists())) {
                file1.mkdirs();
            }
            String localM3U8 = file1.getAbsolutePath() + "/a.m3u8";
            File myTempFile = new File(localM3U8);
            if (!myTempFile.exists()) {
                myTempFile.createNewFile();

            }

            // FileOutputStream truncates the file, so a shorter download leaves none of an earlier
            // copy's bytes behind.
            outputStream = new FileOutputStream(myTempFile);// 实例化流对象
            byte[] buf = new byte[128];
            int numread = 0;
            while ((numread = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, numread);
            }
            path = myTempFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Both streams are closed here whether the copy succeeded or not; closing the input
            // also frees the connection.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return path;
    }
    /**
     * Downloads an image to a file whose name is built from the home path, and records that file's
     * absolute path in the "login" preferences under "imagelocal".
     */
    public static void saveAd(String imageurl){
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = request(imageurl, null, null, "get");
            File file1 = new File(FileUtils.getHomePath());
            if (!(file1.exists())) {
                file1.mkdirs();
            }
            File myTempFile = new File(file1.getAbsolutePath() + "ad");
            if (!myTempFile.exists()) {
                myTempFile.createNewFile();

            }
            byte[] buf = new byte[1024];
            int numread = 0;
            outputStream = new FileOutputStream(myTempFile);// 实例化流对象
            while ((numread = inputStream.read(buf)) > 0) {// 写文件
                outputStream.write(buf, 0, numread);
            }
            // Reached only when the copy finished without an exception, so a failed download
            // leaves the stored preference unchanged. commit writes it synchronously.
            SharedPreferences pref = BaleApplication.getInstance().getSharedPreferences("login", Context.MODE_PRIVATE);
            pref.edit().putString("imagelocal", myTempFile.getAbsolutePath()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
