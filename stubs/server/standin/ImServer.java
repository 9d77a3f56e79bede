// Stand-in for the IM socket server: logs clients in by token, relays messages to users and groups, keeps what is unread.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM socket stand-in. One JSON object per line. Requests {"n":1,"cmd":"li|lo|sms|mr|ur","args":{..}} get
 * {"n":1,"code":0,"err":"","res":..}; messages are pushed as {"m":{"i","s","r":[..],"a","t","c","time"}}.
 * A message stays unread for each recipient until marked read (mr); unread ones are pushed on li and ur.
 */
public class ImServer {
    private static ServerSocket ss;
    private static long seq, anonSeq = 900000, grpSeq = 90000;
    private static final Map<String, String> anon = new HashMap<String, String>(); // token -> id
    private static final Map<String, Set<Conn>> live = new HashMap<String, Set<Conn>>(); // id -> connections
    private static final Map<String, LinkedHashMap<String, JsonObject>> unread = new HashMap<String, LinkedHashMap<String, JsonObject>>();
    private static final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>(); // G-.. -> member ids

    public static synchronized void start(int port) {
        if (ss != null) {
            return;
        }
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            ss = null;
            throw new RuntimeException(e);
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        new Conn(ss.accept()).start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "im-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Creates a group of the given member ids (U-..) and returns its id. */
    public static synchronized String addGroup(Collection<String> members) {
        String g = "G-" + (++grpSeq);
        groups.put(g, new LinkedHashSet<String>(members));
        return g;
    }

    /** Sends a message from s to each receiver (users U-.., groups G-..) and returns its id. */
    public static synchronized String push(String s, String[] r, int t, String c) {
        String i = "M-" + (++seq);
        long now = System.currentTimeMillis();
        for (String to : r) {
            Set<String> us = to.startsWith("G-") ? groups.get(to) : Collections.singleton(to);
            if (us == null) {
                throw new IllegalArgumentException("no group " + to);
            }
            for (String u : us) {
                if (u.equals(s)) {
                    continue;
                }
                JsonObject m = new JsonObject();
                m.addProperty("i", i);
                m.addProperty("s", s);
                JsonArray ra = new JsonArray();
                ra.add(to);
                m.add("r", ra);
                m.addProperty("a", to.startsWith("G-") ? to : s);
                m.addProperty("t", t);
                m.addProperty("c", c);
                m.addProperty("time", now);
                LinkedHashMap<String, JsonObject> ur = unread.get(u);
                if (ur == null) {
                    unread.put(u, ur = new LinkedHashMap<String, JsonObject>());
                }
                ur.put(i, m);
                for (Conn cn : conns(u)) {
                    cn.push(m);
                }
            }
        }
        return i;
    }

    private static Set<Conn> conns(String u) {
        Set<Conn> cs = live.get(u);
        return cs == null ? new HashSet<Conn>() : new HashSet<Conn>(cs);
    }

    private static synchronized String login(Conn cn, String token) {
        String uid = StandIns.uidForToken(token);
        String u = uid != null ? "U-" + uid : anon.get(token);
        if (u == null) {
            anon.put(token, u = "U-" + (++anonSeq));
        }
        logout(cn);
        cn.u = u;
        if (!live.containsKey(u)) {
            live.put(u, new HashSet<Conn>());
        }
        live.get(u).add(cn);
        return u;
    }

    private static synchronized void logout(Conn cn) {
        if (cn.u != null && live.containsKey(cn.u)) {
            live.get(cn.u).remove(cn);
        }
        cn.u = null;
    }

    private static synchronized int markRead(String u, String ids) {
        LinkedHashMap<String, JsonObject> ur = unread.get(u);
        for (String i : ids.split(",")) {
            if (ur != null) {
                ur.remove(i.trim());
            }
        }
        return ur == null ? 0 : ur.size();
    }

    private static synchronized List<JsonObject> unreadOf(String u) {
        return unread.containsKey(u) ? new ArrayList<JsonObject>(unread.get(u).values()) : new ArrayList<JsonObject>();
    }

    static class Conn extends Thread {
        final Socket s;
        volatile String u;
        Writer out;

        Conn(Socket s) {
            super("im-standin-con");
            setDaemon(true);
            this.s = s;
        }

        synchronized void send(JsonObject f) {
            try {
                out.write(f.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void push(JsonObject m) {
            JsonObject f = new JsonObject();
            f.add("m", m);
            send(f);
        }

        void close() {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }

        public void run() {
            try {
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String l;
                while ((l = in.readLine()) != null) {
                    handle(JsonParser.parseString(l).getAsJsonObject());
                }
            } catch (Exception e) {
                // dropped
            } finally {
                logout(this);
                close();
            }
        }

        void handle(JsonObject q) {
            String cmd = q.get("cmd").getAsString();
            JsonObject a = q.getAsJsonObject("args");
            JsonObject res = new JsonObject();
            res.add("n", q.get("n"));
            int code = 0;
            String err = "";
            String u = this.u;
            boolean flush = false;
            if ("li".equals(cmd)) {
                String token = a.has("token") ? a.get("token").getAsString() : "";
                if (token.isEmpty()) {
                    code = 1;
                    err = "token is empty";
                } else {
                    JsonObject con = new JsonObject();
                    con.addProperty("r", login(this, token));
                    con.addProperty("token", token);
                    res.add("res", con);
                    flush = true;
                }
            } else if ("lo".equals(cmd)) {
                JsonObject con = new JsonObject();
                con.addProperty("r", u);
                con.add("token", a.get("token"));
                res.add("res", con);
                logout(this);
            } else if (u == null) {
                code = 1;
                err = "not logged in";
            } else if ("sms".equals(cmd)) {
                try {
                    res.addProperty("res", ImServer.push(u, new Gson().fromJson(a.get("r"), String[].class), a.get("t").getAsInt(), a.get("c").getAsString()));
                } catch (IllegalArgumentException e) {
                    code = 1;
                    err = e.getMessage();
                }
            } else if ("mr".equals(cmd)) {
                res.addProperty("res", markRead(u, a.get("i").getAsString()));
            } else if ("ur".equals(cmd)) {
                flush = true;
            } else {
                code = 1;
                err = "unknown command " + cmd;
            }
            res.addProperty("code", code);
            res.addProperty("err", err);
            synchronized (ImServer.class) {
                List<JsonObject> ms = flush ? unreadOf(this.u) : new ArrayList<JsonObject>();
                if ("ur".equals(cmd)) {
                    res.addProperty("res", ms.size());
                }
                send(res);
                for (JsonObject m : ms) {
                    push(m);
                }
            }
        }
    }
}
