/*
 * Callback for a file transfer bound to one message. On the first progress call it stores the
 * transfer info as the message content in the database and broadcasts the change; every progress
 * call broadcasts the rate. An error sets status 32 and broadcasts an error. Success writes the
 * URL into info, stores the content with status 8 and sends command 31 with the message to
 * im.cmdh. onFSuccess uses the info captured in onProcess, so it relies on at least one progress
 * call coming first.
 */
package com.dy.imsa.srv;

import android.util.Pair;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FCB extends F.FStrCallback {
    private static final Logger L = LoggerFactory.getLogger(FCB.class);

    protected Msg m;
    protected ImSrvBase im;
    protected FInfo info;

    public FCB(ImSrvBase im, Msg m) {
        super();
        this.m = m;
        this.im = im;
    }

    @Override public void onExecErr(CBase c, Throwable e) {
        super.onExecErr(c, e);
    }


    @Override public void onProcess(CBase c, PIS pis, float rate) {
        // info is null on the first call, so this block runs at least once; it runs again whenever
        // the message content is still null or empty.
        if(m.c == null || m.c.length < 1 || info ==null) {
            info = ((FPis)pis).info();
            final String cs = info.toJson();
            im.Db().update(m.i, cs, m.status);
            m.setCs(cs);
            im.doSfcBroadcast(m);
        }

        // Progress is broadcast on every call, after the content update when there is one.
        im.doSmpBroadcast(m, rate);
    }


    @Override public void onError(CBase c, CRes<String> cache, Throwable err) throws Exception {
        // Only the status is changed to 32; the content stored during progress stays.
        im.Db().update(m.i, 32);
        im.doSmeBroadcast(m);
        err.printStackTrace();
        L.debug("FCB error->", err);

    }

    @Override public void onFSuccess(CBase c, HResp res, FPis img, String url) {
        // The URL is added to the same info object stored during progress, so the saved JSON now
        // includes it.
        info.setUrl(url);
        String cs = info.toJson();
        im.Db().update(m.i, cs, 8);
        m.setCs(cs);
        // The updated message goes to the command handler under code 31 as a Pair with false.
        im.cmdh.send(31, new Pair<Object, Object>(m, false));
    }

}
