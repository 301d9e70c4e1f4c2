// Stands in for xUtils 2's HttpUtils: sends requests with HttpURLConnection on a background thread and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /** Runs requests (and BitmapUtils' loads) on daemon threads. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Requests run on as many threads as they need, while xUtils by default queues them on
            // a pool of three.
            Thread thread = new Thread(r, "xutils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** GET bodies by full URL, each as {body, time it expires}. */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
    private static long defaultExpiry = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long currentExpiry = defaultExpiry;

    /** How long (ms) GET responses stay cached, for this and later HttpUtils; 0 turns the cache off. */
    public void configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
        currentExpiry = expiry;
    }

    /** How long (ms) this HttpUtils' GET responses stay cached; 0 turns the cache off. */
    public void configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, so a request cannot be cancelled, whereas xUtils' send hands back an
     * HttpHandler.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        final RequestParams requestParams = params != null ? params : new RequestParams();
        final long expiry = method == HttpRequest.HttpMethod.GET ? currentExpiry : 0;
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = requestParams.open(method, url);
                    String key = conn.getURL().toString();
                    String result = expiry > 0 ? cached(key) : null;
                    if (result == null) {
                        if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                            // Upload progress is never reported here; xUtils calls onLoading with
                            // isUploading true while it sends a body.
                            requestParams.writeBody(conn);
                        }
                        InputStream in = response(conn);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(in, out, -1, null);
                        result = out.toString(charset(conn.getContentType()));
                        if (expiry > 0) {
                            cache(key, result, expiry);
                        }
                    }
                    succeed(callBack, result);
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        });
    }

    /** Saves url at target (an older file there is overwritten) and hands back that File. */
    public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> given) {
        HttpHandler<File> task = new HttpHandler<File>();
        final RequestCallBack<File> callBack = task.guard(given);
        start(callBack, new Runnable() {
            @Override
            public void run() {
                try {
                    // autoResume and autoRename are ignored: each download starts over with no
                    // Range header and keeps target's name, while xUtils can resume a partial file
                    // and take the name the server gives.
                    HttpURLConnection conn = new RequestParams().open(HttpRequest.HttpMethod.GET, url);
                    InputStream in = response(conn);
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    copy(in, new FileOutputStream(file), conn.getContentLengthLong(), callBack);
                    succeed(callBack, file);
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        });
        return task;
    }

    private void start(final RequestCallBack<?> callBack, Runnable request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(request);
    }

    private <T> void succeed(final RequestCallBack<T> callBack, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, Exception e) {
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** The response body, or an HttpException for a status of 300 or more. */
    private static InputStream response(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            // The status code survives only in the message text; xUtils' HttpException also
            // carries it as an exception code.
            String message = code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new HttpException(message);
        }
        return conn.getInputStream();
    }

    /** Copies and closes both streams; with a callBack, reports the progress about once a second. */
    private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            long reported = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (callBack != null && total > 0 && (System.currentTimeMillis() - reported >= 1000 || current == total)) {
                    reported = System.currentTimeMillis();
                    final long loaded = current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, loaded, false);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String charset(String contentType) {
        int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return i < 0 ? "UTF-8" : contentType.substring(i + 8).split(";")[0].trim().replace("\"", "");
    }

    private static String cached(String key) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(key);
            return entry != null && (Long) entry[1] > System.currentTimeMillis() ? (String) entry[0] : null;
        }
    }

    private static void cache(String key, String result, long expiry) {
        long now = System.currentTimeMillis();
        synchronized (CACHE) {
            for (Iterator<Object[]> it = CACHE.values().iterator(); it.hasNext(); ) {
                if ((Long) it.next()[1] <= now) {
                    it.remove();
                }
            }
            // Entries are dropped only once they expire, while xUtils' GET cache is also bounded
            // in size and evicts the least recently used.
            CACHE.put(key, new Object[]{result, now + expiry});
        }
    }
}
