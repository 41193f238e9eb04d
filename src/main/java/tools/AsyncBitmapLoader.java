/*
 * Loads images from http URLs into ImageViews and keeps decoded bitmaps in a process-wide LRU
 * cache that is limited by byte count. A cache hit is returned at once. On a miss, null is
 * returned and a new thread downloads the image through GetHttpBitMap, caches it and posts the
 * callback to the main thread. lastUrls remembers the newest URL asked for each view, so a late
 * download for a reused view is not delivered.
 */
package tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载网络图片，内存缓存，在主线程回调
 */
public class AsyncBitmapLoader {
    /**
     * Shared by every instance; its capacity is an eighth of the heap limit, counted in bytes to
     * match sizeOf.
     */
    private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> lastUrls = new WeakHashMap<>();

    public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
        // Recorded before any return, so even a null or non-http URL replaces an earlier pending
        // load for this view.
        lastUrls.put(imageView, imageURL);
        if (imageURL == null || !imageURL.startsWith("http")) {
            return null;
        }
        Bitmap cached = imageCache.get(imageURL);
        if (cached != null) {
            // A cache hit does not invoke the callback; the caller must use the returned bitmap.
            return cached;
        }
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = GetHttpBitMap.getHttpBitmap(imageURL);
                if (bitmap == null) {
                    return;
                }
                imageCache.put(imageURL, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the newest request for this view receives the bitmap, but it stays
                        // cached for later calls either way.
                        if (imageCallBack != null && imageURL.equals(lastUrls.get(imageView))) {
                            imageCallBack.imageLoad(imageView, bitmap);
                        }
                    }
                });
            }
        }.start();
        // Null here means the download is under way, and only the callback delivers its result.
        return null;
    }

    public interface ImageCallBack {
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }
}
