/*
 * Holds fixed sample user names and drawable ids for testing, and resolves a disk cache directory
 * that prefers the app's external cache.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.os.Environment;

import com.dy.imsa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class IMTestUtils {

    private static final String[] USERNAME = {
            "kvoss", "李明", "tbell", "乐乐", "朵朵", "mn", "12"
    };

    private static final Integer[] IMGS = {
            R.drawable.ic_test,
            R.drawable.ic_default_course,
            R.drawable.msl_chat_item_file_music,
            R.drawable.msl_chat_item_file_pdf,
            R.drawable.msl_chat_item_file_ppt,
            R.drawable.msl_chat_item_file_txt,
            R.drawable.msl_chat_item_file_unfound,
            R.drawable.msl_chat_item_file_video,
            R.drawable.msl_chat_item_file_word,
            R.drawable.msl_chat_item_file_excel
    };

    /**
     * Copied into ArrayLists, so callers can change these lists without touching the arrays; the
     * lists are shared statically by every caller.
     */
    public static final ArrayList<String> users = new ArrayList<>(Arrays.asList(USERNAME));
    public static final ArrayList<Integer> imgs = new ArrayList<>(Arrays.asList(IMGS));

    /**
     * 获取磁盘缓存根目录
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(getDiskCachePath(context) + File.separator + uniqueName);
    }

    /**
     * 获取程序外部package路径
     */
    private static String getDiskCachePath(Context context) {
        String cachePath;
        // The external cache is used when storage is mounted or is built in and not removable.
        // Otherwise, or when the external cache dir is unavailable, the internal cache dir is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

}
