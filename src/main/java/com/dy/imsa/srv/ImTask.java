/*
 * Keeps three status codes for the connection, the device and the user, and announces each change
 * inside the app. Each setter stores the new code, logs its name through state_s and calls
 * broadcast. broadcast sends one local SRVS_CHANGE intent whose "type" extra says which status
 * changed and whose "status" extra holds the code. Receivers must register with
 * LocalBroadcastManager in the same process to get these intents.
 */
package com.dy.imsa.srv;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImTask {

    /**
     * Action of every status-change intent; the "type" extra is "CON", "DEV" or "USR" and "status"
     * is the int code.
     */
    public static final String SRVS_CHANGE = "SRVS_CHANGE";

    /**
     * Connection codes use the 10s, device codes the 20s and user codes the 30s, so no two
     * statuses share a value and one switch in state_s can name them all.
     */
    public static final int CON_N = 10;
    public static final int CON_I = 11;
    public static final int CON_D = 12;

    public static final int DEV_N = 20;
    public static final int DEV_LI = 21;

    public static final int USR_N = 30;
    public static final int USR_LI = 31;
    public static final int USR_LI_ERR = 32;

    private static final Logger L = LoggerFactory.getLogger(ImTask.class);

    /**
     * Turns a code into its constant name for logs; any other value, for example 13, gives
     * "UNKNOW".
     */
    public static String state_s(int s) {
        String v = "UNKNOW";
        switch (s) {
            case CON_N:
                v = "CON_N";
                break;
            case CON_I:
                v = "CON_I";
                break;
            case CON_D:
                v = "CON_D";
                break;
            case USR_N:
                v = "USR_N";
                break;
            case USR_LI:
                v = "USR_LI";
                break;
            case USR_LI_ERR:
                v = "USR_LI_ERR";
                break;
            case DEV_N:
                v = "DEV_N";
                break;
            case DEV_LI:
                v = "DEV_LI";
                break;
        }
        return v;
    }

    protected int cons;
    protected int devs;
    protected int usrs;
    protected LocalBroadcastManager lbm;
    protected Context ctx;

    /**
     * Fields are set directly rather than through the setters, so building a task sends no
     * broadcast for the starting *_N values.
     */
    public ImTask(Context ctx) {
        this.cons = CON_N;
        this.devs = DEV_N;
        this.usrs = USR_N;

        this.ctx = ctx;
        this.lbm = LocalBroadcastManager.getInstance(ctx);
    }

    public int getCons() {
        return cons;
    }

    /**
     * A broadcast goes out on every call, even when the code is the same as before.
     */
    public void setCons(int cons) {
        this.cons = cons;
        L.debug("con status change to->{}", state_s(cons));
        this.broadcast("CON", cons);
    }

    public int getDevs() {
        return devs;
    }

    public void setDevs(int devs) {
        this.devs = devs;
        L.debug("dev status change to->{}", state_s(devs));
        this.broadcast("DEV", devs);
    }

    public int getUsrs() {
        return usrs;
    }

    public void setUsrs(int usrs) {
        this.usrs = usrs;
        L.debug("usr status change to->{}", state_s(usrs));
        this.broadcast("USR", usrs);
    }

    /**
     * For example setUsrs(USR_LI) sends SRVS_CHANGE with type "USR" and status 31.
     */
    protected void broadcast(String type, int v) {
        Intent it = new Intent(SRVS_CHANGE);
        it.putExtra("type", type);
        it.putExtra("status", v);
        lbm.sendBroadcast(it);
    }

    /**
     * Gives text such as "CON(CON_D),DEV(DEV_N),USR(USR_LI)"; the fixed locale keeps the format
     * the same on every device.
     */
    public String toString() {
        return String.format(Locale.ENGLISH, "CON(%s),DEV(%s),USR(%s)", state_s(this.cons), state_s(this.devs), state_s
                (this.usrs));
    }

    /**
     * Only USR_LI counts as logged in; USR_N and USR_LI_ERR both return false.
     */
    public boolean isUsrLi() {
        L.debug("usr status is {}", state_s(this.usrs));
        return this.usrs == USR_LI;
    }
}
