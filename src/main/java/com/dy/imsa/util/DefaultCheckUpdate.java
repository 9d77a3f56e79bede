/*
 * Checks a version endpoint and prompts the user to update. checkKuxiaoUpdate issues a GET, and
 * checkUpdateCallBack parses the JSON reply into VersionInfo. It then compares the server version
 * with the installed versionName and, on a mismatch, calls hasUpdate. hasUpdate builds a dialog
 * once through getDialog and reuses it on later calls. Forced updates get a single-button dialog;
 * other updates get a dialog with "later" and "now" buttons.
 */
package com.dy.imsa.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dy.imsa.view.CustomDialog;
import com.dy.imsa.view.CustomDialogWithSingleBtn;
import com.google.gson.Gson;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCheckUpdate {

    private static final Logger L = LoggerFactory.getLogger(DefaultCheckUpdate.class);

    /**
     * volatile makes the double-checked locking in getInstance safe, so other threads never see a
     * half-built instance.
     */
    private volatile static DefaultCheckUpdate instance;
    private Context mContext;
    private VersionInfo mVersionInfo;
    private boolean mHasUpdate;
    private Dialog mDialog;

    private DefaultCheckUpdate(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed on
     * later calls are ignored.
     */
    public static DefaultCheckUpdate getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultCheckUpdate.class) {
                if (instance == null) {
                    instance = new DefaultCheckUpdate(context);
                }
            }
        }
        return instance;
    }

    /**
     * Expects a reply like {"code":0,"data":...}. A non-zero code throws inside the try block, so
     * that error, like any parse failure, is only printed. Nothing is shown to the user in either
     * case.
     */
    private HCallback.HCacheCallback checkUpdateCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String et) throws Exception {
            try {
                L.debug("checkUpdate json : {}", et);
                JSONObject obj = new JSONObject(et);
                int result = obj.getInt("code");
                if (result == 0) {
                    Gson gson = new Gson();
                    mVersionInfo = gson.fromJson(obj.getString("data"), VersionInfo.class);
                    L.debug("checkUpdate version : {}", mVersionInfo.toString());
                    // If the version or the URL is missing, the check ends with no prompt.
                    if (TextUtils.isEmpty(mVersionInfo.getVersion()) || TextUtils.isEmpty(mVersionInfo.getUrl())) {
                        return;
                    }
                    // Uses a substring test, not an ordering. Installed "1.2.3" against server
                    // "1.2.3-beta" means no update, while against "1.2.4" or "1.2.2" it means an
                    // update. A null installed version makes contains throw, which the catch
                    // absorbs.
                    if (!mVersionInfo.getVersion().contains(getCurrentVersion(mContext))) {
                        mHasUpdate = true;
                        hasUpdate(mVersionInfo);
                    }
                } else {
                    throw new Exception("result not correct");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(CBase c, String cd, Throwable e) throws Exception {

        }
    };

    /**
     * Becomes true once an update is found and is never reset.
     */
    public boolean isExistUpdate() {
        return mHasUpdate;
    }

    /**
     * Once mDialog exists, it is shown again as it is, and the versionInfo passed in later calls
     * is ignored.
     */
    public void hasUpdate(final VersionInfo versionInfo) {
        if (mDialog != null) {
            mDialog.show();
        } else {
            mDialog = getDialog(versionInfo);
            mDialog.show();
        }
    }

    private Dialog getDialog(final VersionInfo versionInfo) {
        Dialog dialog;
        // A forced update gets one button that opens the URL without dismissing the dialog, so the
        // prompt stays up when the user returns. Neither kind closes on an outside touch.
        if (versionInfo.isForceUpdate()) {
            CustomDialogWithSingleBtn cdialog = new CustomDialogWithSingleBtn(mContext);
            // An empty title falls back to a fixed default, and empty content becomes null.
            cdialog.setTitle(TextUtils.isEmpty(versionInfo.getTitle()) ? "发现新的版本" : versionInfo.getTitle());
            cdialog.setText(TextUtils.isEmpty(versionInfo.getContent()) ? null : versionInfo.getContent());
            cdialog.setPositiveButton("马上更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUrl()));
                    mContext.startActivity(intent);
                }
            });
            cdialog.setCanceledOnTouchOutside(false);
            dialog = cdialog;
        } else {
            final CustomDialog cdialog = new CustomDialog(mContext);
            cdialog.setTitle(TextUtils.isEmpty(versionInfo.getTitle()) ? "发现新的版本" : versionInfo.getTitle());
            cdialog.setText(TextUtils.isEmpty(versionInfo.getContent()) ? null : versionInfo.getContent());
            // The optional dialog's "later" button uses the dialog's own default listener.
            cdialog.setNegativeButton("稍后更新", cdialog.getDefaultNegativeListener());
            cdialog.setPositiveButton("马上更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUrl()));
                    mContext.startActivity(intent);
                    cdialog.dismiss();
                }
            });
            cdialog.setCanceledOnTouchOutside(false);
            dialog = cdialog;
        }
        return dialog;
    }

    public void checkKuxiaoUpdate() {
        H.doGet(UrlConfig.getKuxiaoVersionUrl(), this.checkUpdateCallBack);
    }

    /**
     * Returns null if the package info cannot be read.
     */
    public String getCurrentVersion(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public class VersionInfo {
        /**
         * 强制升级
         */
        public static final String TYPE_FORCE_UPDATE = "2";

        private String version; //版本号
        private String url;// 更新地址
        private String title;// 更新标题
        private String content;//更新内容
        private String type; // 2:强制更新

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "VersionInfo [version=" + version + ", url=" + url + ", title=" + title + ", content=" + content + ", type=" + type + "]";
        }

        /**
         * True only when type is exactly "2"; null, empty or any other value means an optional
         * update.
         */
        public boolean isForceUpdate() {
            return !TextUtils.isEmpty(getType()) && TYPE_FORCE_UPDATE.equals(getType());
        }
    }

}
