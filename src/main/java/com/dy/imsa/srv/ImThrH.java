/*
 * Runs a worker thread with its own Looper that carries out IM commands one at a time and fires
 * periodic timers. Callers start the thread, call waith() until the Handler exists, then post
 * commands with send(). handleMessage turns each command code into a call on the shared ImSrvBase,
 * casting msg.obj to the type that code expects. A self-rescheduling IC_TIMER message runs the
 * registered HandlerTimers every timerDelay ms. ec_ counts commands that have been sent but whose
 * handling has not yet returned.
 */
package com.dy.imsa.srv;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.srv.cb.HandleCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.im.Msg;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImThrH extends Thread {

    /**
     * Called on the worker thread at each tick; returning HT_WILL_REMOVE unregisters the timer,
     * and any other value keeps it.
     */
    public interface HandlerTimer {

        public final static int HT_WILL_REMOVE = -1;
        public final static int HT_CONTINUE = 1;

        public int onTime();
    }

    /**
     * Code of the timer message; it is never counted in ec_, because sendTimer skips plus() and
     * the handler skips less().
     */
    public final static int IC_TIMER = 3;

    private static final Logger L = LoggerFactory.getLogger(ImThrH.class);

    protected ImSrvBase im;
    protected Handler h;

    /**
     * Raised by send() on caller threads and lowered on the worker thread, which is why plus and
     * less are synchronized.
     */
    protected int ec_ = 0;
    /**
     * Code of the last command that started running; -999 until the first one. It only appears in
     * send() logs.
     */
    protected int last_rc = -999;

    protected List<HandlerTimer> timers = new ArrayList<>();
    /**
     * Read each time the next tick is scheduled, so a new delay takes effect from the following
     * reschedule.
     */
    protected long timerDelay = 3000;

    public ImThrH(ImSrvBase im) {
        this.im = im;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        // The Looper must be prepared before the Handler is built, so that the Handler binds to
        // this thread's queue.
        Looper.prepare();

        // h is only assigned here, so it stays null until run() reaches this line; waith() polls
        // for it.
        this.h = new Handler() {
            public void handleMessage(android.os.Message msg) {
                ImThrH.this.handleMessage(msg);
                // Matches the plus() in send() once the command's handling returns.
                if (msg.what != IC_TIMER) {
                    ImThrH.this.less();
                }
            }
        };

        // The first tick is queued before the loop starts; each later tick is queued after
        // runTimer finishes, so ticks are spaced timerDelay apart from the end of the previous
        // run.
        sendTimer();
        Looper.loop();
    }

    private synchronized void plus() {
        this.ec_++;
    }

    private synchronized void less() {
        this.ec_--;
    }

    private void sendTimer() {
        Message msg = new Message();
        msg.what = IC_TIMER;
        h.sendMessageDelayed(msg, this.timerDelay);
    }

    /**
     * Blocks the caller, checking every 100 ms until h is set. An interrupt ends the wait early,
     * and h may still be null then.
     */
    public void waith() {
        try {
            while (h == null) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is queued first and counted afterwards.
     */
    public void send(int t, Object v) {
        Message msg = new Message();
        msg.what = t;
        msg.obj = v;
        this.h.sendMessage(msg);
        this.plus();
        L.debug("sending command({}) by args:{}, last({})", ImThrH.ic_s(t), v, last_rc);
    }

    /**
     * Counted as soon as it is queued, so ec() includes delayed commands until they run.
     */
    public void send(int t, Object v, long delay) {
        Message msg = new Message();
        msg.what = t;
        msg.obj = v;
        this.h.sendMessageDelayed(msg, delay);
        this.plus();
        L.debug("sending command({}) by delay:{}, args:{}, last({})", ImThrH.ic_s(t), delay, v, last_rc);
    }

    public int ec() {
        return this.ec_;
    }

    /**
     * Each case's cast must match what the sender put in msg.obj. For example, code 10 needs a
     * Pair<String, CBack<Rinfo>>; a mismatch throws ClassCastException on this thread. Codes with
     * no case are logged and counted but do nothing.
     */
    @SuppressWarnings({"unchecked"})
    public void handleMessage(Message msg) {
        if (msg.what == IC_TIMER) {
            runTimer();
            sendTimer();
        } else {
            // 处理其他业务需求
            L.debug("start run cmd({})", ImThrH.ic_s(msg.what));
            this.last_rc = msg.what;
            Pair<String, CBack<Rinfo>> d;
            Pair<Msg, Boolean> msgb;
            Pair<Msg, FPis> pis;
            Pair<Long, HandleCallback> uc;
            Pair<String, HandleCallback> ucr;
            switch (msg.what) {
                case 10: // IC_ULI
                    d = (Pair<String, CBack<Rinfo>>) msg.obj;
                    im.doUsrLi_(d.first, d.second);
                    break;
                case 11: // IC_MR
                    im.doMr((Map<String, List<String>>) msg.obj);
                    break;
                case 30: // IC_MSG_R
                    im.doMsg((Msg) msg.obj);
                    break;
                case 31: // IC_MSG_S
                    msgb = (Pair<Msg, Boolean>) msg.obj;
                    im.doSms(msgb.first, msgb.second);
                    break;
                case 32: // IC_MSG_S_F
                    pis = (Pair<Msg, FPis>) msg.obj;
                    im.doSms(pis.first, pis.second);
                    break;
                case 20: // IC_ULI_C
                    im.doUsrLi();
                    break;
                case 12: // IC_UR
                    im.doUr_();
                    break;
                case 400: // IC_CHAT
                    uc = (Pair<Long, HandleCallback>) msg.obj;
                    im.doChat(uc.first, uc.second);
                    break;
                // Same as 400 but keyed by a String instead of a Long; ic_s has no name for 403,
                // so its logs read "UNKNOW".
                case 403:
                    ucr = (Pair<String, HandleCallback>) msg.obj;
                    im.doChat(ucr.first, ucr.second);
                    break;
                case 401: // IC_WAITER
                    im.doWaiter((HandleCallback) msg.obj);
                    break;
                case 402: // IC_SYNC_RIS
                    im.doSyncRis_();
                    break;
            }
            L.debug("run cmd({}) done...", ImThrH.ic_s(msg.what));
        }
    }

    /**
     * Expired timers are gathered first and removed after the loop, because removing from the list
     * inside a for-each would throw ConcurrentModificationException.
     */
    protected void runTimer() {
        Set<HandlerTimer> will_rm = new HashSet<>();
        for (HandlerTimer t : this.timers) {
            if (t.onTime() == HandlerTimer.HT_WILL_REMOVE) {
                will_rm.add(t);
            }
        }
        this.timers.removeAll(will_rm);
    }

    /**
     * An added timer first fires on the next tick, up to timerDelay ms later.
     */
    public void addTimer(HandlerTimer t) {
        this.timers.add(t);
    }

    public void delTimer(HandlerTimer t) {
        this.timers.remove(t);
    }

    public long getTimerDelay() {
        return timerDelay;
    }

    public void setTimerDelay(long timerDelay) {
        this.timerDelay = timerDelay;
    }

    /**
     * 输出命令的名称
     */
    public static String ic_s(int ic) {
        String v = "UNKNOW";
        switch (ic) {
            case IC_TIMER:
                v = "IC_TIMER";
                break;
            case 10:
                v = "IC_ULI";
                break;
            case 11:
                v = "IC_MR";
                break;
            case 30:
                v = "IC_MSG_R";
                break;
            case 31:
                v = "IC_MSG_S";
                break;
            case 32:
                v = "IC_MSG_S_F";
                break;
            case 20:
                v = "IC_ULI_C";
                break;
            case 12:
                v = "IC_UR";
                break;
            case 400:
                v = "IC_CHAT";
                break;
            case 401:
                v = "IC_WAITER";
                break;
            case 402:
                v = "IC_SYNC_RIS";
                break;
        }
        return v;
    }
}
