// Stand-in for xUtils 2 (not served by any registry here): loads an image URL on a background thread (BitmapFactory, scaled to the screen width) into an ImageView, or shows the load-failed image.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Shows network images in ImageViews, with a memory cache; a reused view shows only its latest URL. */
public class BitmapUtils {
    /**
     * This stub keeps images only in one memory cache shared by every instance; the xUtils
     * BitmapUtils also keeps a disk cache.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    private static final Map<ImageView, String> WANTED = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final int maxWidth;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        maxWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void display(final ImageView view, final String url) {
        if (view == null) {
            return;
        }
        WANTED.put(view, url == null ? "" : url);
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null || url == null || url.isEmpty()) {
            show(view, cached);
            return;
        }
        Thread worker = new Thread(() -> {
            final Bitmap bitmap = load(url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bitmap != null) {
                    CACHE.put(url, bitmap);
                }
                if (url.equals(WANTED.get(view))) {
                    show(view, bitmap);
                }
            });
        }, "BitmapUtils");
        worker.setDaemon(true);
        worker.start();
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (loadFailedImage != 0) {
            view.setImageResource(loadFailedImage);
        }
    }

    private Bitmap load(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= maxWidth) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }
}
