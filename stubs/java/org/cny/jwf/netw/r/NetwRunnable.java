// Stand-in for the outside network library: keeps one TCP connection up (reconnecting until stopped) and hands each frame read to onFrame.
package org.cny.jwf.netw.r;

import com.google.gson.JsonObject;

import org.cny.jwf.netw.NetwRWbase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetwRunnable implements Runnable {
    public interface EvnListener {
        void begCon(NetwRunnable nr) throws Exception;

        void onCon(NetwRunnable nr, Netw nw) throws Exception;

        void onErr(NetwRunnable nr, Throwable e);

        void onRecon();

        void endRun();
    }

    /** Delay in ms before trying again after a failed connect. */
    public long retry = 3000;
    protected final String host;
    protected final int port;
    protected final EvnListener evn;
    protected volatile boolean run_, alive_;
    protected Netw nw;

    public NetwRunnable(String host, int port, EvnListener evn) {
        this.host = host;
        this.port = port;
        this.evn = evn;
    }

    public synchronized Thread start() {
        run_ = alive_ = true;
        Thread t = new Thread(this, "netw-" + host + ":" + port);
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Override
    public void run() {
        try {
            while (run_) {
                boolean con = false;
                try {
                    evn.begCon(this);
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 5000);
                    Netw n = new Netw(s);
                    synchronized (this) {
                        nw = n;
                        notifyAll();
                    }
                    con = true;
                    if (!run_) {
                        break;
                    }
                    evn.onCon(this, n);
                    JsonObject f;
                    while ((f = n.readM()) != null) {
                        onFrame(f);
                    }
                } catch (Exception e) {
                    if (run_) {
                        evn.onErr(this, e);
                    }
                } finally {
                    close();
                }
                if (!run_) {
                    break;
                }
                evn.onRecon();
                if (!con) {
                    synchronized (this) {
                        if (run_) {
                            wait(retry);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop
        } finally {
            evn.endRun();
            alive_ = false;
        }
    }

    /** True from start until the runner has ended (after endRun). */
    public boolean isRunning() {
        return alive_;
    }

    public void stop() {
        synchronized (this) {
            run_ = false;
            notifyAll();
        }
        close();
    }

    /** Drops the current connection; a running runner connects again. */
    public void close() {
        Netw n;
        synchronized (this) {
            n = nw;
            nw = null;
        }
        if (n != null) {
            n.close();
            closed();
        }
    }

    public NetwRWbase getBase() {
        return nw;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The live connection, waiting up to ms for one. */
    protected synchronized Netw waitNw(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (nw == null && run_ && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        if (nw == null) {
            throw new IOException("not connected to " + host + ":" + port);
        }
        return nw;
    }

    protected void onFrame(JsonObject f) throws Exception {
    }

    /** Called after a connection was dropped. */
    protected void closed() {
    }
}
