/*
 * Downloads and decodes one image over HTTP while blocking the calling thread; AsyncBitmapLoader
 * calls it from a worker thread.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载网络图片，失败返回null
 */
public class GetHttpBitMap {

    public static Bitmap getHttpBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
