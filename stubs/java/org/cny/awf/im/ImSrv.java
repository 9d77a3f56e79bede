// Stand-in for the outside IM service base: runs the IM connection (address from the service's meta-data IM-HOST and IM-PORT) and relays its events.
package org.cny.awf.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

import java.util.Map;

public abstract class ImSrv extends Service implements SckIMC.MsgListener {
    protected static final int NOTIFY_ID = 0x1A0;

    protected ServiceInfo info;
    /** Delay in ms before a failed connect is tried again. */
    protected long retry = 3000;
    protected SckIMC imc;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            info = getPackageManager().getServiceInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        imc = new SckIMC(info.metaData.getString("IM-HOST"), Integer.getInteger("im.port", info.metaData.getInt("IM-PORT")), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkStart();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        imc.stop();
        super.onDestroy();
    }

    /** Starts the connection runner unless it is running. */
    public synchronized void checkStart() {
        if (!imc.isRunning()) {
            imc.retry = retry;
            imc.start();
        }
    }

    public boolean isRunning() {
        return imc.isRunning();
    }

    public String getHost() {
        return imc.getHost();
    }

    public int getPort() {
        return imc.getPort();
    }

    public abstract ImDb Db();

    public Con.Res li(Map<String, Object> kvs) throws Exception {
        return imc.li(kvs);
    }

    public Con.Res lo(Map<String, Object> kvs) throws Exception {
        return imc.lo(kvs);
    }

    public void sms(String[] r, int t, byte[] c) throws Exception {
        imc.sms(r, t, c);
    }

    public int ur() throws Exception {
        return imc.ur();
    }

    @Override
    public void begCon(NetwRunnable nr) throws Exception {
    }

    @Override
    public void onCon(NetwRunnable nr, Netw nw) throws Exception {
    }

    @Override
    public void onErr(NetwRunnable nr, Throwable e) {
    }

    @Override
    public void onRecon() {
    }

    @Override
    public void endRun() {
    }

    /** Announces a received message (ON_IMC and ON_IMC-A-&lt;a&gt;, extra "msg") and shows its notification. */
    protected void doBroadcast(Msg m) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        for (String action : new String[] { "ON_IMC", "ON_IMC-A-" + m.a }) {
            Intent it = new Intent(action);
            it.putExtra("msg", m);
            lbm.sendBroadcast(it);
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFY_ID, createNotify(m));
    }

    protected abstract Notification createNotify(Msg m);
}
