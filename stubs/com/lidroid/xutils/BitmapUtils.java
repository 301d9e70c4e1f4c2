// Stands in for xUtils 2's BitmapUtils: shows the image at an http(s) URL (kept in a disk cache) or a local path in a view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    /** The uri each view was last asked to show, so a late load does not overwrite a newer one (recycled list rows). */
    private static final Map<View, String> SHOWING = new WeakHashMap<View, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        this(context, null, 0, 0);
    }

    /** diskCachePath "" or null means the app's cache directory; the memory and size limits are not kept. */
    public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
        cacheDir = TextUtils.isEmpty(diskCachePath) ? new File(context.getCacheDir(), "xBitmapCache") : new File(diskCachePath);
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /** The cached copy of the image at uri, or null if it has not been loaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.exists() ? file : null;
    }

    public <T extends View> void display(final T container, final String uri) {
        SHOWING.put(container, uri);
        if (TextUtils.isEmpty(uri)) {
            show(container, null, loadFailedImage);
            return;
        }
        show(container, null, loadingImage);
        final int failedImage = loadFailedImage;
        final Bitmap.Config config = bitmapConfig;
        HttpUtils.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = config;
                    bitmap = BitmapFactory.decodeFile(load(uri).getPath(), options);
                } catch (IOException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(SHOWING.get(container))) {
                            show(container, result, failedImage);
                        }
                    }
                });
            }
        });
    }

    /** The file holding the image: the local path itself, or the cached copy of a URL, fetched first if needed. */
    private File load(String uri) throws IOException {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return new File(uri);
        }
        File file = cacheFile(uri);
        if (!file.exists()) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            if (conn.getResponseCode() >= 300) {
                conn.disconnect();
                throw new IOException(conn.getResponseCode() + " " + uri);
            }
            cacheDir.mkdirs();
            File part = File.createTempFile("part", null, cacheDir);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            part.renameTo(file);
        }
        return file;
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(cacheDir, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Shows the bitmap, or else the drawable resId (if not 0), in an ImageView's image or another view's background. */
    private static void show(View container, Bitmap bitmap, int resId) {
        if (bitmap == null && resId == 0) {
            return;
        }
        if (container instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                ((ImageView) container).setImageResource(resId);
            }
        } else if (bitmap != null) {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        } else {
            container.setBackgroundResource(resId);
        }
    }
}
