/*
 * Shrinks an image given by content Uri to about screen size, writes it as a JPEG file and tells a
 * Handler when done. compressAndSend runs compressToFile off the main thread via AsyncTask; that
 * uses decodeSampledBitmap, which reads the Uri twice (bounds, then a sampled decode) sized by
 * getScreenMaxSide. onPostExecute sends the file name back only on success.
 */
package com.talrolix.feedback;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.umeng.fb.image.b;
import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UMengB extends b {
    private static final String TAG = UMengB.class.getName();
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    /**
     * Messages carry the file name in obj with what left at 0; on failure nothing is sent, so the
     * receiver gets no signal at all.
     */
    public static void compressAndSend(final Context context, final Uri uri, final String fileName, final Handler handler){
        AsyncTask<Void, Boolean, Boolean> task = new AsyncTask<Void, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = compressToFile(context, uri, fileName);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    Message message = new Message();
                    message.obj = fileName;
                    handler.sendMessage(message);
                }
            }
        };
        task.execute();
    }
    private static boolean compressToFile(Context context, Uri uri, String fileName) {
        boolean success = true;
        // The output path is the string c.b returns for this file name; the file is created or
        // truncated when the stream below opens it.
        String tempPath = c.b(context, fileName);
        File compressedFile = new File(tempPath);
        FileOutputStream out = null;
        Bitmap decodedBitmap = null;
        try {
            decodedBitmap = decodeSampledBitmap(context, uri);
            if (decodedBitmap == null) {
                // Returning here still runs the finally block, where recycleBitmap skips the null
                // bitmap.
                return false;
            }
            out = new FileOutputStream(compressedFile);
            if (decodedBitmap != null) {
                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception e) {
            // Any failure while opening or writing deletes the partly written file and reports
            // false.
            compressedFile.delete();
            e.printStackTrace();
            success = false;
        } finally {
            recycleBitmap(decodedBitmap);
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
    /**
     * Synchronized on the class, so concurrent calls decode one at a time.
     */
    private static synchronized Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        Bitmap bitmap = null;
        ContentResolver contentResolver = context.getContentResolver();

        //decode bounds
        InputStream decodeBoundsStream = contentResolver.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(decodeBoundsStream, null, options);
        decodeBoundsStream.close();

        // outWidth and outHeight stay -1 when the bounds pass can't decode the stream, and null is
        // then returned.
        if (options.outWidth != -1 && options.outHeight != -1) {
            int maxSide = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
            int scaleSize = 1;

            int screenMaxSide = getScreenMaxSide(context);

            if (maxSide > screenMaxSide) {
                // Integer division picks the sample size, e.g. a 4000-pixel side on a 1920-pixel
                // screen gives 2, halving each side; at or below screen size it stays 1, a
                // full-size decode.
                scaleSize = maxSide / screenMaxSide;
            }

            //decode with inSampleSize
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleSize;

            InputStream inputStream = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        }

        return bitmap;
    }
    private static int getScreenMaxSide(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int maxSide = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
        return maxSide;
    }
}
