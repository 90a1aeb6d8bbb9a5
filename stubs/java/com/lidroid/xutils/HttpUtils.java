// Stands in for xUtils' HttpUtils (com.lidroid.xutils.HttpUtils): sends the request with
// HttpURLConnection off the main thread, reads the body as text and calls back on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-client");
        thread.setDaemon(true);
        return thread;
    });

    public void send(HttpMethod method, String url, RequestCallBack<String> callback) {
        send(method, url, null, callback);
    }

    /**
     * Returns nothing here, while xUtils' send returns the HttpHandler that can cancel the
     * request.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callback) {
        EXECUTOR.execute(() -> {
            try {
                final String body = execute(method, url, params == null ? null : params.getEntity());
                post(() -> callback.onSuccess(new ResponseInfo<String>(body)));
            } catch (HttpException e) {
                post(() -> callback.onFailure(e, e.getMessage()));
            } catch (IOException e) {
                final HttpException error = new HttpException(0, e.toString());
                post(() -> callback.onFailure(error, error.getMessage()));
            }
        });
    }

    private static String execute(HttpMethod method, String url, HttpEntity entity) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (entity != null && method == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        entity.getContentType() != null ? entity.getContentType().getValue() : "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                InputStream err = connection.getErrorStream();
                String text = err == null ? "" : read(err);
                throw new HttpException(status, "HTTP " + status + " " + connection.getResponseMessage()
                        + (text.isEmpty() ? "" : ": " + text));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
