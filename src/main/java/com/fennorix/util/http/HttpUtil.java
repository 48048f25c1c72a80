/*
 * Blocking HTTP helpers built on HttpURLConnection. They cover GET as text or parsed JSON, form
 * POST on the calling thread or a new one, and streamed download to a file with progress. Bodies
 * are decoded as UTF-8, and each connection is disconnected after its body is read. Failures
 * become null results or callback messages rather than exceptions.
 */
package com.fennorix.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONTokener;

/**
 * HTTP工具类
 */
public final class HttpUtil
{
    /**
     * Returns null on any I/O error. This includes HTTP error statuses such as 404, because
     * getInputStream throws for them.
     */
    public static String get(String url)
    {
        try {
            return read((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * nextValue gives a JSONObject, JSONArray, string, number or boolean, depending on the body's
     * first token. A missing body or a parse error gives null.
     */
    public static Object getObject(String url)
    {
        String body = get(url);
        try {
            return body == null ? null : new JSONTokener(body).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The form is built on the caller's thread, so later changes to params have no effect. With
     * async, the request and the callback run on a new thread; otherwise both finish before post
     * returns.
     */
    public static void post(final String url, HashMap params, final ResponseCallback callback, boolean async)
    {
        StringBuffer form = new StringBuffer();
        for (Iterator it=params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            Object value = entry.getValue();
            // Adds a separator only between pairs, so {level=1, name=a b} encodes as
            // "level=1&name=a+b", in the map's iteration order.
            form.append(form.length() == 0 ? "" : "&");
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8)).append('=');
            // A null value is sent as an empty field, "key=".
            form.append(URLEncoder.encode(value == null ? "" : value.toString(), StandardCharsets.UTF_8));
        }
        final byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
        Runnable task = new Runnable()
        {
            public void run()
            {
                String response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(data);
                    }
                    response = read(connection);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback still fires after a failure, with response null.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * Blocks until done. Progress fires after each chunk is written. onComplete follows once the
     * file is closed, or onMessage comes instead if any I/O step throws.
     */
    public static void download(String url, File file, DownloadCallback callback)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and percent then stays 0.
            long length = connection.getContentLengthLong();
            long start = System.currentTimeMillis();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                for (int n; (n = is.read(buffer)) != -1; ) {
                    os.write(buffer, 0, n);
                    done += n;
                    // The elapsed time is at least 1 ms, so the first chunk never divides by zero.
                    long millis = Math.max(1, System.currentTimeMillis() - start);
                    // Speed is in KB/s: 512000 bytes after 500 ms gives 512000*1000/1024/500 =
                    // 1000. Percent for 4096 of 8192 bytes gives 50.
                    callback.onProgress(length > 0 ? (int) (done * 100 / length) : 0, (int) (done * 1000 / 1024 / millis));
                }
            }
            callback.onComplete();
        } catch (IOException e) {
            callback.onMessage(e.toString());
        }
    }

    /**
     * Reads the whole body as UTF-8, and disconnect runs even when reading throws.
     */
    private static String read(HttpURLConnection connection) throws IOException
    {
        try (InputStream is = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
