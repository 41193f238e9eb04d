package utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps as JPEG files of the app. */
public class FileUtil {
    /** Writes the bitmap into the app's external files dir (or its cache dir); returns the absolute path, "" on failure. */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
                dir = context.getCacheDir();
            }
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getAbsolutePath() : "";
            }
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
