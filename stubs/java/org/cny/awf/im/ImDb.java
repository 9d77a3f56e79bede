// Stand-in for the outside IM store base: the message table _IM_M_ (I,S,R,A,T,C,STATUS,TIME,IDX) of the IM SQLite database.
package org.cny.awf.im;

import android.content.Context;

import org.cny.awf.util.SQLite;
import org.cny.jwf.im.Msg;
import org.cny.jwf.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class ImDb {
    /** Status of a received message once read; received ones start at 0. */
    protected static final int MS_READ = 1;

    protected Context ctx;
    protected SQLite db_;
    protected long idx_;

    public synchronized void close() {
        db_.close();
    }

    /** Stores m under the next idx (set on m); R is kept comma-joined. */
    public synchronized void add(Msg m) {
        m.idx = nmid();
        db_.exec("INSERT INTO _IM_M_ (I,S,R,A,T,C,STATUS,TIME,IDX) VALUES (?,?,?,?,?,?,?,?,?)", new Object[] { m.i, m.s,
                Utils.join(Arrays.asList(m.r), ","), m.a, m.t, m.c, m.status, m.time, m.idx });
    }

    public void update(String mid, int status) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE I=?", new Object[] { status, mid });
    }

    public void update(String mid, String cs, int status) {
        db_.exec("UPDATE _IM_M_ SET C=?,STATUS=? WHERE I=?", new Object[] { cs.getBytes(StandardCharsets.UTF_8), status, mid });
    }

    /** Next message idx: above every stored IDX and every idx handed out before. */
    public synchronized long nmid() {
        if (idx_ == 0) {
            Long max = db_.rawQueryOne("SELECT MAX(IDX) FROM _IM_M_", null, Long.class, true);
            idx_ = max == null ? 0 : max;
        }
        return ++idx_;
    }

    /** Deletes the messages of conversation a, or all when a is empty. */
    public void clearMsg(String a) {
        if (a == null || a.isEmpty()) {
            db_.exec("DELETE FROM _IM_M_");
        } else {
            db_.exec("DELETE FROM _IM_M_ WHERE A=?", new Object[] { a });
        }
    }

    /** Received messages not yet read. */
    public Long sumNoReadMsg() {
        return db_.rawQueryOne("SELECT COUNT(*) FROM _IM_M_ WHERE STATUS=?", new String[] { "0" }, Long.class, true);
    }

    public void markReaded(String a) {
        db_.exec("UPDATE _IM_M_ SET STATUS=? WHERE A=? AND STATUS=?", new Object[] { MS_READ, a, 0 });
    }

    /** Messages sent by s, oldest first. */
    public List<Msg> listMsgS(String s) {
        return db_.rawQuery("SELECT * FROM _IM_M_ WHERE S=? ORDER BY IDX ASC", new String[] { s }, Msg.class, true);
    }
}
