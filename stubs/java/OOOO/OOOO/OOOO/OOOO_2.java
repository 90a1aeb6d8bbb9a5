// Stands in for the HTTP client library (OOOO.OOOO.OOOO.OOOO_2): sends the request with
// HttpURLConnection off the main thread, reads the body as text and calls back on the main thread.
package OOOO.OOOO.OOOO;

import OOOO.OOOO.OOOO.OOO0.OOO0;
import OOOO.OOOO.OOOO.OOoO.O0O0;
import OOOO.OOOO.OOOO.OOoO.O0OO;
import OOOO.OOOO.OOOO.OOoO.O0oO.OO00;
import OOOO.OOOO.OOOO.OOoO.O0oo.O000;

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

public class OOOO_2 {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-client");
        thread.setDaemon(true);
        return thread;
    });

    public void OOOO(O000.OOOO_2 method, String url, OO00<String> callback) {
        OOOO(method, url, null, callback);
    }

    public void OOOO(final O000.OOOO_2 method, final String url, final O0OO params, final OO00<String> callback) {
        EXECUTOR.execute(() -> {
            try {
                final String body = send(method, url, params == null ? null : params.getEntity());
                post(() -> callback.OOOO(new O0O0<String>(body)));
            } catch (OOO0 e) {
                post(() -> callback.OOOO(e, e.getMessage()));
            } catch (IOException e) {
                final OOO0 error = new OOO0(0, e.toString());
                post(() -> callback.OOOO(error, error.getMessage()));
            }
        });
    }

    private static String send(O000.OOOO_2 method, String url, HttpEntity entity) throws IOException, OOO0 {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (entity != null && method == O000.OOOO_2.POST) {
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
                throw new OOO0(status, "HTTP " + status + " " + connection.getResponseMessage()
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
