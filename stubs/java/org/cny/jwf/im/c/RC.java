// Stand-in for the outside IM library's test peer: a bare IM connection that logs in, sends and counts what it receives.
package org.cny.jwf.im.c;

import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RC implements SckIMC.MsgListener {
    public SckIMC imc;
    public Thread thr;
    /** Own id after login. */
    public String r;
    /** Messages received. */
    public volatile int rc;

    public RC(String host, int port) {
        imc = new SckIMC(host, port, this);
        imc.retry = 500;
        thr = imc.start();
    }

    public Con.Res li(String ctype, String token) throws Exception {
        Map<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("ctype", Integer.parseInt(ctype));
        kvs.put("token", token);
        Con.Res res = imc.li(kvs);
        if (res.code != 0) {
            throw new Exception("li: " + res.err);
        }
        r = res.res.r;
        return res;
    }

    public void sms(String r, int t, String c) throws Exception {
        imc.sms(new String[] { r }, t, c.getBytes(StandardCharsets.UTF_8));
    }

    public int ur() throws Exception {
        return imc.ur();
    }

    /** Stops the connection and waits for its thread. */
    public void stopw() throws InterruptedException {
        imc.stop();
        thr.join();
    }

    @Override
    public synchronized void onMsg(Msg m) {
        rc++;
    }

    @Override
    public void begCon(NetwRunnable nr) {
    }

    @Override
    public void onCon(NetwRunnable nr, Netw nw) {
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
}
