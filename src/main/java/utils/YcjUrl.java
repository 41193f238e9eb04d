/*
 * Static helpers shared across the app. Mutable static fields hold the backend and WeChat base
 * URLs and a text-scale factor that every setTextSize call multiplies in. The display helpers
 * check their Context first and do nothing when it is null or its Activity is finishing or
 * destroyed. Sign-in state is read from the "userInfo" preferences.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;

import ralbefen.ralbefen.R;

/** App-wide settings and helpers: backend and WeChat API URLs, text scale, sign-in state, toasts, dialogs, text sizes and images. */
public class YcjUrl {
    /**
     * Base URL of the backend, taken from the ycj.url system property when it is set; it can also
     * be reassigned at run time.
     */
    public static String URL = System.getProperty("ycj.url", "http://127.0.0.1:8080");
    /** WeChat's web API (sign-in token and user info). */
    public static String WX_URL = System.getProperty("wx.url", "https://api.weixin.qq.com");
    /**
     * Multiplier for every size passed to setTextSize; the product is truncated, so 15 at rate 1.1
     * gives 16.
     */
    public static float rate = 1f;

    /** True when the user is signed out. */
    public static boolean isLoggedOut(Context context) {
        // Only the exact stored value "login" counts as signed in; a null context or a missing key
        // counts as signed out.
        return context == null || !"login".equals(context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("login_state", ""));
    }

    /** The reply parsed by Gson into the model, or null when it is empty or not JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson gives null for an empty string, so callers must handle null whether the reply
            // was empty or malformed.
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showPromptDialog(Context context, String message) {
        // A dialog shown on the window of a finishing Activity can fail, so nothing is shown in
        // that case.
        if (usable(context)) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
        }
    }

    public static void showNetUtilDialog(final Context context) {
        if (usable(context)) {
            new AlertDialog.Builder(context).setTitle("网络提示").setMessage("当前网络不可用，是否前往设置网络？")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }

    private static boolean usable(Context context) {
        // Any non-Activity context passes; an Activity passes only while it is not finishing.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    public static void setTextSize(TextView view, int size) {
        if (view != null) {
            // The size is in scaled pixels (sp), the TextView default unit.
            view.setTextSize((int) (size * rate));
        }
    }

    public static void setEditTextSize(EditText view, int size) {
        setTextSize(view, size);
    }

    public static void setButtonTextSize(Button view, int size) {
        setTextSize(view, size);
    }

    public static void setImg(Context context, ImageView view, String url) {
        if (context == null || view == null
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // On a failed load the view shows the app logo.
        Glide.with(context).load(url).error(R.mipmap.ycj_logo).into(view);
    }

    /** JPEG bytes of the bitmap, scaled down to fit WeChat's 32 KB thumbnail limit. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return new byte[0];
        }
        // The longer side is scaled to at most 150 px and images are never enlarged: 600x300 gives
        // a scale of 0.25 and a 150x75 thumbnail.
        float scale = Math.min(1f, 150f / Math.max(bmp.getWidth(), bmp.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                Math.max(1, (int) (bmp.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        // Quality is tried at 90, 70, 50, 30 and 10 until the output fits in 32 KB; after 10 the
        // loop stops whatever the size.
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 20;
        } while (out.size() > 32 * 1024 && quality > 0);
        // createScaledBitmap can hand back bmp itself when no scaling is needed, so the thumbnail
        // is recycled only when it is a separate bitmap.
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    public static boolean isMobileNum(String number) {
        // matches needs the whole string to match: 11 digits, starting with 1 and then a digit
        // from 3 to 9.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /** Allows network and disk work on the main thread (logged only) and file:// URIs for the camera. */
    public static void initHttp() {
        // penaltyLog only logs each detected violation, so main-thread disk or network access does
        // not crash the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
    }
}
