/*
 * Captures a view's drawing cache as a bitmap, optionally crops it to a rectangle, and writes it
 * as a PNG under ADemo9/ScreenImages on external storage. A separate static bitmap holds a
 * background capture shared by all callers. After a save, getBitmapPath and BitmapName report
 * where the file went.
 */
package com.dy.ebssdk.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ScreenShot {

    private View view;
    private Display display;
    private static Bitmap backgroundBitmap = null;
    private Bitmap bmp;
    private String SavePath;
    private String Bitmapname;
    private int screenw;
    private int screenh;

    @SuppressWarnings("deprecation")
    public ScreenShot(WindowManager windowm, View view) {
        this.view = view;
        display = windowm.getDefaultDisplay();
        screenh = display.getHeight();
        screenw = display.getWidth();
        // getBitmap returns this screen-sized bitmap only until the first shot; each shot replaces
        // it with the drawing cache.
        bmp = Bitmap.createBitmap(screenw, screenh, Bitmap.Config.ARGB_8888);
    }

    public static void ShotBGBitmap(int witdh, int height, View view) {
        backgroundBitmap = Bitmap.createBitmap(witdh, height, Bitmap.Config.ARGB_8888);
        view.setDrawingCacheEnabled(true);
        // The bitmap kept is the view's drawing cache, so it has the view's size rather than witdh
        // by height.
        backgroundBitmap = view.getDrawingCache();
    }

    public static Bitmap getBGBitmap() {
        return backgroundBitmap;
    }

    public boolean ShotScreenwithNPG() {
        view.setDrawingCacheEnabled(true);
        bmp = view.getDrawingCache();
        // Returns false without writing anything when external storage is not mounted.
        return getSDCardPath() != null ? SaveFile(getSDCardPath()) : false;
    }

    public boolean ShotScreenwithNPG(Rect rect) {
        view.setDrawingCacheEnabled(true);
        bmp = view.getDrawingCache();
        // rect must lie inside the captured bitmap, or createBitmap throws
        // IllegalArgumentException.
        bmp = Bitmap.createBitmap(bmp, rect.left, rect.top, rect.width(),
                rect.height());

        return getSDCardPath() != null ? SaveFile(getSDCardPath()) : false;
    }

    private boolean SaveFile(String SDCardPath) {
        boolean tag = false;
        SavePath = SDCardPath + "/ADemo9/ScreenImages";
        try {
            File savefiles = new File(SavePath);
            // The file name is the current epoch milliseconds followed by Screen_1.png, and
            // SavePath becomes the full file path.
            Bitmapname = new Date().getTime() + "Screen_" + 1 + ".png";
            SavePath += "/" + Bitmapname;
            File savefile = new File(SavePath);
            if (!savefiles.exists()) {
                savefiles.mkdirs();
            }
            if (!savefile.exists()) {
                savefile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(savefile);
            if (fos != null) {
                // PNG is lossless, so the quality value 90 has no effect. Any exception raised
                // while creating the folder or file or while writing makes the method return
                // false.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                tag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tag = false;
        }
        return tag;
    }

    private String getSDCardPath() {
        File SDCardPathDir = null;
        boolean sdcardexist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardexist) {
            SDCardPathDir = Environment.getExternalStorageDirectory();
        }
        // The path is null unless the storage state is MEDIA_MOUNTED.
        return SDCardPathDir == null ? null : SDCardPathDir.toString();
    }

    public String getBitmapPath() {
        // Null before the first save; after it, the full path including the file name.
        return SavePath;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public String BitmapName() {
        return Bitmapname;
    }

}
