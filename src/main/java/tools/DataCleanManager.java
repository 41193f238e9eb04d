/*
 * Measures and empties the app's internal and external cache directories by walking their trees
 * recursively. Sizes are summed in bytes and shown with one decimal in KB, MB, GB or TB.
 */
package tools;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 计算和清除应用缓存
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // A missing external cache directory (null) adds 0.
        return getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for unreadable directories, which then count as 0.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteContents(f);
                // Children are emptied first, so each directory is deleted after its contents,
                // while the cache directories themselves remain.
                f.delete();
            }
        }
    }

    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Always starts in KB: 512 bytes shows as 0.5KB, and 5,242,880 bytes as 5.0MB.
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f", value) + units[i];
    }
}
