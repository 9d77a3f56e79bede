/*
 * Shows a centered popup listing the apps that accept ACTION_SEND with type image/jpeg, and
 * reports the user's pick to a Handler. The constructor reads the screen size, sizes the popup
 * from it and then fills the list. The window manager must therefore be set before screenSize
 * runs, and the popup must exist before initpop. A row click sends message 1 with the row position
 * and dismisses the popup. That position indexes the list returned by GetAppList, which backs the
 * adapter.
 */
package com.dy.ebssdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dy.ebssdk.R;
import com.dy.ebssdk.adapter.ShareListviewadapter;

import java.util.ArrayList;
import java.util.List;

public class MypopShare implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private View view;
    private PopupWindow pop;
    private WindowManager windowm;
    private int screenw;
    private int screenh;
    private ListView listview;
    private Handler handler;
    private List<AppInfo> list;
    private ShareListviewadapter adapter;

    public MypopShare(Context context, Handler handler) {
        this.view = LayoutInflater.from(context).inflate(R.layout.ebs_share_layout,
                null);
        this.context = context;
        this.handler = handler;
        // "window" is the value of Context.WINDOW_SERVICE.
        windowm = (WindowManager) context.getApplicationContext()
                .getSystemService("window");
        screenSize();
        // The width is the screen width less 100 pixels and the height is half the screen height,
        // so a 1080x1920 screen gives 980x960.
        pop = new PopupWindow(view, screenw - 100, screenh / 2);
        initpop();
    }

    public void initpop() {
        // A background drawable is set together with outside-touchable and focusable, so that
        // touches outside the popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        view.findViewById(R.id.close).setOnClickListener(this);
        listview = (ListView) view.findViewById(R.id.list);
        // The package manager's order is kept, so adapter row n is list element n.
        list = getShareAppList();
        adapter = new ShareListviewadapter(context, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * 得到屏幕的尺寸
     */
    private void screenSize() {
        DisplayMetrics dmet = new DisplayMetrics();
        windowm.getDefaultDisplay().getMetrics(dmet);
        screenw = dmet.widthPixels;
        screenh = dmet.heightPixels;
    }

    public void openMypop() {
        // Works as a toggle: a showing popup is dismissed, otherwise it is shown centered on the
        // decor view. The context must be an Activity, or the cast throws ClassCastException.
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation(((Activity) context).getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            pop.update();
        }
    }

    public void closeMypop() {
        pop.dismiss();
    }

    public boolean isOpen() {
        return pop.isShowing();
    }

    public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/jpeg");
        PackageManager pManager = context.getPackageManager();
        // Flags 0 applies no match filtering, so every activity that resolves this send intent is
        // returned.
        mApps = pManager.queryIntentActivities(intent, 0);
        System.out.println("()()()()()()" + mApps.size());
        return mApps;
    }

    private List<AppInfo> getShareAppList() {
        List<AppInfo> list = new ArrayList<AppInfo>();
        AppInfo info;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = getShareApps(context);
        // A null result makes the whole list null, and that null is what the adapter then
        // receives.
        if (infos == null) {
            return null;
        }
        for (ResolveInfo reInfo : infos) {
            info = new AppInfo();
            info.setAppPkgName(reInfo.activityInfo.packageName);
            info.setAppLauncherClassName(reInfo.activityInfo.name);
            // The label is loaded here, but setAppName keeps nothing.
            info.setAppName(reInfo.loadLabel(pm).toString());
            info.setAppIcon(reInfo.loadIcon(pm));
            list.add(info);
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            pop.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // what is 1, arg1 is the clicked position, and arg2 is fixed at -1.
        handler.sendMessage(Message.obtain(handler, 1, position, -1));
        pop.dismiss();
    }


    public List<AppInfo> GetAppList() {
        return list;
    }

    public PopupWindow getPopupWindow() {
        return pop;
    }
}
