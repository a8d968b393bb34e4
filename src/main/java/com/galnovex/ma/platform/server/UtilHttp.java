/*
 * Sends one POST per call on a new thread using HttpURLConnection. It reports back through the
 * listener on the main thread in the order onStart, then onSuccess or onFailure, then onFinish.
 * URLs that begin with a platform host are rewritten to the server URL that VolleyRequest gives;
 * other URLs are used as they are. The body is multipart when params carry files, otherwise the
 * params' entity string sent as JSON. The whole response body is read into memory before the
 * callbacks run.
 */
package com.galnovex.ma.platform.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nc.rac.utils.VolleyRequest;

import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Posts the platform's requests on a background thread and answers on the main thread. The
 * platform's hosts (feedback.example, analytics.example) are pointed at the app's server, the
 * one the asset "perproty" names.
 */
public class UtilHttp {
    /**
     * serverUrl checks these prefixes in this order, and the first match wins.
     */
    private static final String[] PLATFORM_HOSTS = {"http://feedback.example", "http://analytics.example"};

    public static void post(final Context context, final String url, final RequestParams params,
                            final HttpResponseListener listener) {
        // Posting onStart through the main Handler before the thread starts queues it ahead of the
        // result, which is posted to the same looper later, so onStart comes first.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                byte[] body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(context, url)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Allows 15 s to connect and 30 s per read. A timeout arrives as an exception
                    // and so as onFailure, with status still -1 when it happens before the
                    // response code is read.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    OutputStream out;
                    // Any file switches the whole request to multipart. In that branch only the
                    // files are written, not the entity string, and a random UUID serves as the
                    // part boundary.
                    if (!params.getFiles().isEmpty()) {
                        String boundary = UUID.randomUUID().toString();
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        out = connection.getOutputStream();
                        for (Map.Entry<String, File> file : params.getFiles().entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                                    + "\"; filename=\"" + file.getValue().getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            // Each file is read fully into memory before it is written; readAll
                            // closes its stream.
                            out.write(readAll(new FileInputStream(file.getValue())));
                            out.write("\r\n".getBytes("UTF-8"));
                        }
                        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    } else {
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        out = connection.getOutputStream();
                        String entity = params.getEntityString();
                        // A null entity sends an empty body.
                        out.write((entity == null ? "" : entity).getBytes("UTF-8"));
                    }
                    out.close();
                    status = connection.getResponseCode();
                    // HttpURLConnection gives the body of a 4xx or 5xx answer only through
                    // getErrorStream, which may be null; null becomes an empty body.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? new byte[0] : readAll(in);
                } catch (Exception e) {
                    error = e;
                }
                final int code = status;
                final byte[] content = body;
                final Throwable failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Failure covers an exception and any status outside 200–299, so a 304
                            // and a 404 both go to onFailure. content is null when no body was
                            // read. A listener that is neither binary nor string gets no
                            // onSuccess, only onFinish.
                            if (failure != null || code < 200 || code >= 300) {
                                listener.onFailure(code, content == null ? null : text(content), failure);
                            } else if (listener instanceof BinaryHttpResponseListener) {
                                ((BinaryHttpResponseListener) listener).onSuccess(code, content);
                            } else if (listener instanceof StringHttpResponseListener) {
                                ((StringHttpResponseListener) listener).onSuccess(code, text(content));
                            }
                        } finally {
                            // Runs even if a callback throws.
                            listener.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    static String serverUrl(Context context, String url) {
        for (String host : PLATFORM_HOSTS) {
            if (url.startsWith(host)) {
                // Only the host prefix is replaced: a url made of the first host followed by
                // "/fb/save" becomes the server URL plus "/fb/save".
                return VolleyRequest.getInstance(context).getServerUrl() + url.substring(host.length());
            }
        }
        return url;
    }

    private static String text(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default charset if UTF-8 decoding throws.
            return new String(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream whether reading succeeded or not, so callers need not close it.
            in.close();
        }
    }
}
