// Stand-in for the outside IM client: the IM commands (li, lo, sms, mr, ur) as JSON lines over TCP; server pushes are {"m":{...}}.
package org.cny.jwf.im;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.NetwRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class SckIMC extends NetwRunnable {
    public interface MsgListener extends NetwRunnable.EvnListener {
        void onMsg(Msg m);
    }

    private static final Logger L = LoggerFactory.getLogger(SckIMC.class);
    private static final Gson G = new Gson();
    private static final JsonObject CLOSED = new JsonObject();

    protected final MsgListener ml;
    protected boolean showLog;
    protected long timeout = 10000;
    protected final AtomicLong seq = new AtomicLong();
    protected final Map<Long, BlockingQueue<JsonObject>> pend = new ConcurrentHashMap<Long, BlockingQueue<JsonObject>>();

    public SckIMC(String host, int port, MsgListener ml) {
        super(host, port, ml);
        this.ml = ml;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public Con.Res li(Map<String, Object> kvs) throws Exception {
        return G.fromJson(call("li", G.toJsonTree(kvs).getAsJsonObject()), Con.Res.class);
    }

    public Con.Res lo(Map<String, Object> kvs) throws Exception {
        return G.fromJson(call("lo", G.toJsonTree(kvs).getAsJsonObject()), Con.Res.class);
    }

    public void sms(String[] r, int t, byte[] c) throws Exception {
        JsonObject a = new JsonObject();
        a.add("r", G.toJsonTree(r));
        a.addProperty("t", t);
        a.addProperty("c", new String(c, StandardCharsets.UTF_8));
        chk(call("sms", a));
    }

    /** Marks the comma-separated message ids of conversation a read. */
    public void mr(String a, String ids) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("a", a);
        o.addProperty("i", ids);
        chk(call("mr", o));
    }

    /** Asks the server to push the unread messages again; returns how many there are. */
    public int ur() throws Exception {
        return chk(call("ur", new JsonObject())).get("res").getAsInt();
    }

    protected JsonObject chk(JsonObject r) throws Exception {
        if (r.get("code").getAsInt() != 0) {
            throw new Exception("code " + r.get("code") + ": " + r.get("err").getAsString());
        }
        return r;
    }

    protected JsonObject call(String cmd, JsonObject args) throws Exception {
        long n = seq.incrementAndGet();
        JsonObject q = new JsonObject();
        q.addProperty("n", n);
        q.addProperty("cmd", cmd);
        q.add("args", args);
        BlockingQueue<JsonObject> bq = new ArrayBlockingQueue<JsonObject>(1);
        pend.put(n, bq);
        try {
            log(">", q);
            waitNw(timeout).writeM(q);
            JsonObject r = bq.poll(timeout, TimeUnit.MILLISECONDS);
            if (r == null || r == CLOSED) {
                throw new IOException(cmd + (r == null ? ": no answer" : ": connection closed"));
            }
            return r;
        } finally {
            pend.remove(n);
        }
    }

    @Override
    protected void onFrame(JsonObject f) {
        log("<", f);
        if (f.has("m")) {
            JsonObject o = f.getAsJsonObject("m");
            JsonElement c = o.remove("c");
            Msg m = G.fromJson(o, Msg.class);
            m.c = c.getAsString().getBytes(StandardCharsets.UTF_8);
            ml.onMsg(m);
        } else {
            BlockingQueue<JsonObject> bq = pend.get(f.get("n").getAsLong());
            if (bq != null) {
                bq.offer(f);
            }
        }
    }

    @Override
    protected void closed() {
        for (BlockingQueue<JsonObject> bq : pend.values()) {
            bq.offer(CLOSED);
        }
    }

    protected void log(String dir, JsonObject f) {
        if (showLog) {
            L.debug("{}:{} {} {}", host, port, dir, f);
        }
    }
}
