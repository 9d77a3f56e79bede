/*
 * Offers an app update, then downloads the new package and opens it for installation. updataAPP
 * stores the activity and version data and, only when the version code equals "007", shows a
 * non-cancelable prompt. Confirming creates the progress dialog and notification views, records
 * the save paths on versionData, and starts mdownApkRunnable on a new thread. That thread streams
 * the URL into the apk file and posts DOWN_UPDATE and DOWN_OVER to mHandler, which updates the
 * dialog and notification and finally fires the install intent; I/O failures post
 * dismissOnFailure.
 */
package com.talrolix.zzxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrolix.tools.Util;
import com.talrolix.tools.VersionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdataApp {
    /**
     * Percentage last shown; the download thread raises it by one per update message, so the
     * display climbs one step at a time toward progress.
     */
    int handmsg = 1;
    private static final int DOWN_UPDATE = 0;
    private static final int DOWN_OVER = 1;
    /**
     * Folder on external storage; saveFileName places zzxy.apk inside it.
     */
    private static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/掌中学园";
    private static final String saveFileName = savePath + "/zzxy.apk";
    /**
     * Written by the download thread from bytes read over the content length.
     */
    private int progress;
    private Notification notification = null;
    private RemoteViews remoteViews = null;
    private NotificationManager notificationManager = null;
    private Activity context;
    private VersionData versionData;
    private ProgressDialog dialog;


    public void updataAPP(final Activity context, final VersionData versionData) {
        this.versionData = versionData;
        this.context = context;
        // The null check comes first, so a missing code skips the prompt entirely.
        if (versionData.getCode() != null && versionData.getCode().equals("007")) {
            AlertDialog.Builder alerdialog = new AlertDialog.Builder(context);
            alerdialog.setTitle("有新版本可以更新");
            alerdialog.setMessage(versionData.getContents());
            alerdialog.setCancelable(false);
            alerdialog.setPositiveButton("是,我要更新！", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int whichButton) {
                    // The dialog and notification fields are assigned before the thread starts
                    // because mHandler dereferences them on every message.
                    dialog = new ProgressDialog(context);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMessage("正在下载更新");
                    dialog.show();
                    dialog.setCancelable(false);
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notification = new Notification();
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_progress_state_view);
                    notification.icon = R.drawable.logo;
                    remoteViews.setImageViewResource(R.id.download_progress_img, R.drawable.logo);
                    // The paths are stored on versionData because the runnable and the install
                    // step read them back from there.
                    versionData.setSavePath(savePath);
                    versionData.setSaveFileName(saveFileName);
                    new Thread(mdownApkRunnable).start();


                }
            });
            // Without this button the non-cancelable prompt can only be closed by choosing to
            // update.
            if (versionData.getEven_odds().equals("1")) {
                alerdialog.setNegativeButton("否", null);
            }
            alerdialog.show();
        }
    }

    //为了控制down_progress界面的提示信息
    private Handler mHandler = new Handler() {
        // DOWN_UPDATE pushes handmsg into both the dialog and the notification views, reposting
        // notification id 0 each time; DOWN_OVER dismisses the dialog, shows 100% and launches the
        // installer.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE://接收下载代码
                    dialog.setProgress(handmsg);
                    remoteViews.setProgressBar(R.id.download_progressbar, 100, handmsg, false);
                    remoteViews.setTextViewText(R.id.download_progress_text, handmsg + "%");
                    notification.contentView = remoteViews;
                    notificationManager.notify(0, notification);
                    super.handleMessage(msg);
                    break;
                case DOWN_OVER:
                    try {
                        dialog.dismiss();
                    } catch (NullPointerException e) {
                        Log.i("Body", "error");
                    }
                    // Set to 100 explicitly because handmsg may stop below it when the last
                    // increments are skipped.
                    remoteViews.setTextViewText(R.id.download_progress_text, "100%");
                    remoteViews.setProgressBar(R.id.download_progressbar, 100, 100, false);
                    notification.contentView = remoteViews;
                    notificationManager.notify(0, notification);
                    getAllIntent(versionData.getSaveFileName());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs off the main thread; every UI change is sent through mHandler.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(versionData.getUrl());

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Header length is the percentage denominator: with 2048000 bytes, after 20480
                // bytes count/length is 0.01, giving progress 1.
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(versionData.getSavePath());
                if (!file.exists()) {
                    // mkdir creates only this last folder level.
                    file.mkdir();
                }
                String apkFile = versionData.getSaveFileName();
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                // Reads 1 KB chunks; each pass raises handmsg by at most one even when progress
                // jumps further, e.g. progress 5 with handmsg 1 yields handmsg 2 and one message.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    if (handmsg < progress) {
                        handmsg++;
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                    // read returns -1 at end of stream; DOWN_OVER is posted and the loop ends
                    // before any write.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);
                // Closed here on success; finally closes quietly again and disconnects on every
                // path.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                dismissOnFailure();
            } catch (IOException e) {
                e.printStackTrace();
                dismissOnFailure();
            } finally {
                Util.closeQuietly(fos);
                Util.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * Posted to mHandler so the dialog and the notification with id 0 are torn down on the
     * handler's thread, not the download thread.
     */
    private void dismissOnFailure() {
        mHandler.post(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (notificationManager != null) {
                    notificationManager.cancel(0);
                }
            }
        });
    }


    /**
     * Opens the downloaded file with ACTION_VIEW and the package-archive MIME type so the system
     * installer handles it; NEW_TASK lets the stored activity context start it.
     */
    private void getAllIntent(String filename) {
        //通过Intent安装APK文件
        File file = new File(filename);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
        // The dialog has usually been dismissed already in DOWN_OVER; the null check covers the
        // case where it was never created.
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
