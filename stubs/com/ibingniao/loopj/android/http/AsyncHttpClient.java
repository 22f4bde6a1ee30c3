// Stand-in for the AsyncHttpClient of the SDK's repackaged async HTTP client
// (com.ibingniao.loopj.android.http), which can't be had: a small client over HttpURLConnection.
// Each request runs on a background thread; the handler hears the answer on the looper of the
// thread that made the call (the main looper when that thread has none). When the system property
// "standin.server" is set (e.g. http://127.0.0.1:8080), every request goes to that server,
// keeping its path and query.
package com.ibingniao.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClient {

    private static final int TIMEOUT_MS = 10000;

    /** GET with the params as the query. */
    public void get(String url, RequestParams params, TextHttpResponseHandler handler) {
        String query = params == null ? "" : params.toString();
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        send("GET", url, null, handler);
    }

    /** POST with the params as a UTF-8 form body. */
    public void post(String url, RequestParams params, TextHttpResponseHandler handler) {
        String body = params == null ? "" : params.toString();
        send("POST", url, body.getBytes(StandardCharsets.UTF_8), handler);
    }

    private void send(final String method, final String url, final byte[] body,
                      final TextHttpResponseHandler handler) {
        Looper looper = Looper.myLooper();
        final Handler replyTo = new Handler(looper != null ? looper : Looper.getMainLooper());
        // One fresh thread per request with no retry, where the library runs requests on a thread
        // pool and retries failures.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                Header[] headers = null;
                String text = null;
                Throwable error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) target(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = connection.getResponseCode();
                    headers = headers(connection);
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    text = in == null ? null : read(in);
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int fStatus = status;
                final Header[] fHeaders = headers;
                final String fText = text;
                final Throwable fError = error;
                replyTo.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendResult(fStatus, fHeaders, fText, fError);
                    }
                });
            }
        }, "AsyncHttpClient " + method);
        worker.setDaemon(true);
        worker.start();
    }

    /** The request's URL, or the same path and query on the "standin.server" when it is set. */
    private static URL target(String url) throws IOException {
        URL given = new URL(url);
        String server = System.getProperty("standin.server");
        if (server == null || server.isEmpty()) {
            return given;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String path = given.getPath().isEmpty() ? "/" : given.getPath();
        String query = given.getQuery() == null ? "" : "?" + given.getQuery();
        return new URL(server + path + query);
    }

    private static Header[] headers(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue;   // the status line
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[0]);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
