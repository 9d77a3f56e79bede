/*
 * Helpers for showing files in chat. They build thumbnail URLs, find locally cached copies through
 * H.findCache, and work out MIME types from file extensions. They also pick an icon for a MIME
 * type and launch intents that open a file or an image gallery. The cache lookups return a path
 * only when the file still exists on disk.
 */
package com.dy.imsa.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dy.imsa.R;
import com.dy.imsa.msl.GalleryActivity;

import java.io.File;
import java.util.ArrayList;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMFileUtils {

    private static final Logger L = LoggerFactory.getLogger(IMFileUtils.class);

    /**
     * 获取图片的缩略图Url地址
     */
    public static String getThumbailImgUrl(String url) {
        // Appends a fixed query to the URL, for example "a.jpg" becomes "a.jpg?s=1"; an empty or
        // null URL gives null.
        return TextUtils.isEmpty(url) ? null : url + "?s=1";
    }

    /**
     * 用第三方应用程序打开文件
     */
    public static void openFile(Context ctx, Uri uri, String type) {
        Intent intent = new Intent();
        // This flag lets startActivity work from a non-Activity context such as a service. If no
        // app handles the type, startActivity throws, and nothing here catches it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        ctx.startActivity(intent);
    }

    /**
     * 打开图片画廊
     */
    public static void openPhotoGallery(Context ctx, ArrayList<String> al, int currentIndex) {
        // An empty list launches nothing; currentIndex is passed on without a range check.
        if (al.size() > 0) {
            Intent intent = new Intent(ctx, GalleryActivity.class);
            intent.putStringArrayListExtra("mImgPaths", al);
            intent.putExtra("mImgIndex", currentIndex);
            ctx.startActivity(intent);
        }
    }

    /**
     * 查找Url指向的文件所对应的见面缓存路径
     */
    public static String getFileCachePath(String url) {
        // Returns a path only when the URL and the cached path are both non-empty and the file
        // exists. A cache entry whose file is gone gives null.
        String path = H.findCache(url);
        L.debug("kvoss : getFileCachePath, url : {}, path : {}", url, path);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (!new File(path).exists()) {
            L.debug("kvoss : getFileCachePath, file is not exists!, url : {}, path : {}", url, path);
            path = null;
        }
        return path;
    }

    public static String getThumbailImgCachePath(String url) {
        // Same check as getFileCachePath, but for the thumbnail URL built by getThumbailImgUrl.
        String path = H.findCache(getThumbailImgUrl(url));
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (!new File(path).exists()) {
            L.debug("kvoss : getThumbailImgCachePath, file is not exists!, url : {}, path : {}", url, path);
            path = null;
        }
        return path;
    }

    /**
     * 获取Url对应的文件Mime类型
     */
    public static String getMimeType(String url) {
        // For example "doc.pdf" gives extension "pdf" and then "application/pdf"; a name with no
        // dot gives null.
        String type = null;
        String extension = getFileSuffix(url);
        if (extension != null) {
            MimeTypeMap typeMap = MimeTypeMap.getSingleton();
            type = typeMap.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * 获得文件后缀
     */
    public static String getFileSuffix(String fileName) {
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "a." gives an empty string,
        // and "a.jpg?s=1" gives "jpg?s=1".
        int typeIndex = fileName.lastIndexOf(".");
        if (typeIndex == -1) {
            return null;
        }
        return fileName.substring(typeIndex + 1);
    }

    /**
     * 获取文件在聊天界面显示的ICON
     */
    public static Drawable getFileDrawable(Resources resources, String mimeType) {
        Drawable drawable = null;
        // Broad families are matched first with contains, so any type that mentions "text",
        // "audio" or "video" anywhere takes that icon. Only the remaining types are compared
        // exactly.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.contains("text")) {
                // 文本文件
                drawable = resources.getDrawable(R.drawable.msl_chat_item_file_txt);
            } else if (mimeType.contains("audio")) {
                // 音频文件
                drawable = resources.getDrawable(R.drawable.msl_chat_item_file_music);
            } else if (mimeType.contains("video")) {
                // 视频文件
                drawable = resources.getDrawable(R.drawable.msl_chat_item_file_video);
            } else {
                if (mimeType.equals("application/pdf")) {
                    // pdf文件
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_pdf);
                } else if (mimeType.equals("application/msword")
                        || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    // Word文档
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_word);
                } else if (mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/x-excel")
                        || mimeType.equals("application/x-xls")
                        || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                    // Excel文件
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_excel);
                } else if (mimeType.equals("application/vnd.ms-powerpoint")
                        || mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                        || mimeType
                        .equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
                    // ppt文件
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_ppt);
                } else if (mimeType.equals("application/octet-stream")
                        || mimeType.equals("application/x-compressed")
                        || mimeType.equals("application/x-zip-compressed")
                        || mimeType.equals("application/x-compress")|| mimeType.equals("application/x-tar")) {
                    // 压缩文件
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_compression);
                } else {
                    // 未知文件
                    drawable = resources.getDrawable(R.drawable.msl_chat_item_file_unfound);
                }
            }
        } else {
            // 无类型
            drawable = resources.getDrawable(R.drawable.msl_chat_item_file_unfound);
        }
        return drawable;
    }

}
