/*
 * A list view of message groups, backed by the local IM database and kept in sync with an IM
 * service. init looks up the child views, builds the adapter from the database, then registers
 * local broadcast receivers and binds the service. Those receivers update the list on
 * incoming-message broadcasts and update the status text on service-state changes. unregRec undoes
 * the registration and the binding.
 */
package com.dy.imsa.msl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImBinder;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.ImTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsL extends RelativeLayout implements ServiceConnection, View.OnClickListener {

    private static Logger L = LoggerFactory.getLogger(MsL.class);

    /**
     * Passed to each new adapter in refresh, so it must be set before init or refresh to take
     * effect.
     */
    protected String color;

    protected ListView msv;
    protected MslAdapter msv_ma;
    protected ImSrv ims;
    protected RelativeLayout infoc;
    protected TextView info;
    protected Context ctx;
    protected LocalBroadcastManager lbm;
    /**
     * Guards regRec so repeated calls do not register the receivers or bind the service twice.
     */
    protected boolean registered;

    protected ImageView iv_search,iv_user;

    public MsL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MsL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsL(Context context) {
        super(context);
    }

    /**
     * Must run after the layout's children are inflated, because it looks them up by id.
     */
    public void init() {
        msv = (ListView) findViewById(R.id.msl_ms);
        infoc = (RelativeLayout) findViewById(R.id.msl_info_c);
        info = (TextView) findViewById(R.id.msl_info);
        iv_user = (ImageView) findViewById(R.id.msl_user);
        iv_search = (ImageView) findViewById(R.id.msl_search);
        ctx = getContext();
        lbm = LocalBroadcastManager.getInstance(ctx);

        iv_user.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        // refresh runs before regRec, so the list shows stored groups before the service connects.
        refresh();
        regRec();
    }

    protected void showInfo(String tv) {
        info.setText(tv);
    }

    protected void hideInfo() {
    }

    protected void showStatus(ImTask tk) {
        // Only a status of exactly 31 hides the info area; every other value shows the connecting
        // text.
        if (tk.getUsrs() == 31) {
            hideInfo();
        } else {
            showInfo("连接中");
        }
    }

    /**
     * Builds a new adapter from the current group list. Unlike updateMsl, this also reapplies the
     * title color and the click listener.
     */
    public void refresh() {
        msv_ma = new MslAdapter(getContext(), ImDbI.loadDb_(getContext()).listMsgG(), this);
        msv_ma.setTitleBarColor(color);
        msv.setAdapter(msv_ma);
        msv.setOnItemClickListener(msv_ma);
    }

    /**
     * Reuses the existing adapter, so it requires init or refresh to have run first.
     */
    public void updateMsl() {
        msv_ma.refresh(ImDbI.loadDb_(getContext()).listMsgG());
    }

    /**
     * The binder is expected to be an ImBinder. Once it is, the status is shown and the list is
     * reloaded, so messages stored before binding appear.
     */
    @Override
    public void onServiceConnected(ComponentName cn, IBinder ib) {
        ims = ((ImBinder) ib).im();
        L.debug("on service connected->current server status is {}", ims.Srvs());
        showStatus(ims.Srvs());
        updateMsl();
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
    }

    /**
     * Status broadcasts that arrive before the service is bound are ignored, because ims is still
     * null then.
     */
    protected BroadcastReceiver srvs_change = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent it) {
            if (ims != null) {
                showStatus(ims.Srvs());
            }
        }
    };

    @Override
    public void onClick(View v) {
        Toast.makeText(getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
    }

    public void regRec() {
        if (!registered) {
            lbm.registerReceiver(srvs_change, new IntentFilter("SRVS_CHANGE"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
            lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));
            // Binding creates the service if needed; the connection callbacks arrive later in
            // onServiceConnected.
            ctx.bindService(new Intent(ctx, ImSrv.CLS), this, Context.BIND_AUTO_CREATE);
            registered = true;
        }
    }

    /**
     * Should be paired with a prior regRec; it always unbinds and resets the flag so regRec can
     * register again.
     */
    public void unregRec() {
        lbm.unregisterReceiver(srvs_change);
        lbm.unregisterReceiver(on_imc);
        lbm.unregisterReceiver(on_imc);
        lbm.unregisterReceiver(on_imc);
        ctx.unbindService(this);
        registered = false;
    }

    /**
     * One receiver serves three actions ("ON_IMC", "ON_NMB", "ON_SME"), and each simply reloads
     * the list from the database.
     */
    protected BroadcastReceiver on_imc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent it) {
            updateMsl();
        }
    };

    /**
     * Returns null until the service connection has been made.
     */
    public ImSrv IMS() {
        return ims;
    }

    /**
     * 添加标题颜色
     */
    public void setTitleBarColor(String color) {
        this.color = color;
    }

}
