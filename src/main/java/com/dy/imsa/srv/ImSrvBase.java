/*
 * Abstract base for an instant-messaging Android service. onCreate builds the server API URLs from
 * manifest metadata, and the connection lifecycle hooks record connection and user state codes on
 * srvs. Public calls such as doUsrLi, doSms, doUr and startChat only post an integer command code
 * and a payload to the cmdh thread; the protected counterparts do the blocking network and
 * database work. Login resolves a token, sets mine, and may clear local history. Incoming messages
 * are deduplicated, stored and grouped into conversations, and read marks are batched. Outgoing
 * messages are stored first with a local id, then sent, with LocalBroadcastManager intents
 * reporting each stage.
 */
package com.dy.imsa.srv;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.dy.imsa.R;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.bean.Waiter;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.srv.cb.HandleCallback;
import com.dy.imsa.srv.cb.UsrLiCBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.SyncH;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.awf.util.CodeException;
import org.cny.awf.util.Util;
import org.cny.jwf.im.Msg;
import org.cny.jwf.im.SckIMC;
import org.cny.jwf.netw.bean.Con;
import org.cny.jwf.netw.r.Netw;
import org.cny.jwf.netw.r.NetwRunnable;
import org.cny.jwf.util.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must implement checkUnread; the icon and activity-name hooks can be overridden.
 */
public abstract class ImSrvBase extends org.cny.awf.im.ImSrv {
    private static final Logger log = LoggerFactory.getLogger(ImSrvBase.class);

    /**
     * SFC, SME and SMB are broadcast twice, once plain and once with "-" plus the first receiver
     * appended; SMP is only sent in the per-receiver form.
     */
    public static final String SFC_ACTION = "ON_SFC";//添加未发送的动作
    public static final String SME_ACTION = "ON_SME";//发送消息结束
    public static final String SMB_ACTION = "ON_SMB";//发送信息开始
    public static final String SMP_ACTION = "ON_SMP";//发送消息进度

    public static final String ULI_ACTION = "ON_ULI";//用户登录
    public static final String OUR_ACTION = "ON_OUR";//未读消息数
    public static final String NMB_ACTION = "ON_NMB";
    public static final String USER_DATA = "userData";

    public static final String CTYPE = "ctype";
    public static final String APPKEY = "appkey";
    public static final String TOKEN = "token";
    public static final String KEY_USER_DATA = "user_data";
    public static final String UNREAD = "unread";
    public static final String IMS = "ims";
    public static final String DEV = "dev";

    public static final int CT_DEV = 10;
    /**
     * Sent as the ctype value in usr_l's login and logout requests.
     */
    public static final int CT_USR = 20;

    /**
     * Command codes for cmdh.send, each with a matching payload: IC_ULI takes a Pair of token and
     * callback, IC_ULI_C an empty string, IC_MR the map of read ids, and IC_UR a plain Object.
     */
    public static final int IC_ULI = 10;
    public static final int IC_ULI_C = 20;
    public static final int IC_MR = 11;
    public static final int IC_UR = 12;

    protected static final int IC_MSG_R = 30;

    /**
     * Payload is a Pair of message and Boolean; doReSms passes an ImDbI.MsgG here instead of a
     * Msg.
     */
    protected static final int IC_MSG_S = 31;

    /**
     * Payload is a Pair of message and the FPis holding the file to upload.
     */
    protected static final int IC_MSG_S_F = 32;

    /**
     * Payloads: IC_CHAT takes Pair<Long, HandleCallback>, IC_CHAT_R takes Pair<String,
     * HandleCallback>, IC_WAITER takes a HandleCallback, and IC_SYNC_RIS takes a plain Object.
     */
    protected static final int IC_CHAT = 400;
    protected static final int IC_WAITER = 401;
    protected static final int IC_SYNC_RIS = 402;
    protected static final int IC_CHAT_R = 403;
    /**
     * Form field name given to FPis when doReSms rebuilds an upload.
     */
    public static final String ULOAD_N = "file";

    public static HashMap<String, Object> mData = new HashMap<String, Object>();

    /**
     * Created in onCreate, so the lifecycle hooks that call setCons and setUsrs depend on onCreate
     * having run.
     */
    protected ImTask srvs;
    protected String reg_api;
    protected String anmli_api;//anonymous login api
    protected String rinfo_api;
    protected String uload_api;//upload api
    protected String waiter_api;
    protected String appkey;
    protected LocalBroadcastManager lbm;
    /**
     * The current user's own record, set by doUsrLi_. While it is null, onMsg drops every incoming
     * message, and addMsg, doMsg, doSyncRis_ and doWaiter dereference it.
     */
    protected ImDbI.MsgG mine;
    /**
     * Command thread created and started in the constructor, so commands can be queued before
     * onCreate runs.
     */
    protected ImThrH cmdh;
    protected static Handler TH = new Handler();

    public ImSrvBase() {
        cmdh = new ImThrH(this);
        cmdh.start();
        cmdh.waith();
    }

    public ImTask Srvs() {
        return srvs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any metadata key missing from the manifest makes getString return null, and the URL then
        // starts with "null".
        this.srvs = new ImTask(this);
        retry = 8000;
        reg_api = info.metaData.getString("SRV-D") + "/pub/api/regDevice";
        rinfo_api = info.metaData.getString("SRV-D") + "/usr/api/listRinfo";
        uload_api = info.metaData.getString("SRV-U") + "/Fsrv/srv/api/uload";
        anmli_api = info.metaData.getString("SRV-SSO") + "/sso/api/anonymousLogin";
        waiter_api = info.metaData.getString("SRV-I") + "/client-srv-list";

        this.appkey = info.metaData.getString(APPKEY);
        this.lbm = LocalBroadcastManager.getInstance(this);
        this.imc.setShowLog(true);
    }

    @Override
    public ImDbI Db() {
        return ImDbI.loadDb_(this);
    }

    @Override
    public void onCon(NetwRunnable nr, Netw nw) throws Exception {
        super.onCon(nr, nw);
        // After connecting, user state returns to 30 and connection state becomes 12. The IC_ULI_C
        // command then asks the command thread to log the user in again over the new connection.
        this.srvs.setUsrs(30);//设置当前状态
        this.srvs.setCons(12);
        cmdh.send(IC_ULI_C, "");
        log.debug("ImSrv onCon done...");
    }

    @Override
    public void begCon(NetwRunnable nr) throws Exception {
        super.begCon(nr);
        // A new connection attempt resets the send success and error counters.
        this.srvs.setCons(11);
        this.srvs.setUsrs(30);
        this.sms_err_c = 0;
        this.sms_suc_c = 0;
    }

    @Override
    public void endRun() {
        super.endRun();
        this.srvs.setCons(10);
        this.srvs.setUsrs(30);
    }

    @Override
    public void onErr(NetwRunnable nr, Throwable e) {
        log.error("ImSrv onErr->{}", e);
        super.onErr(nr, e);
    }

    @Override
    public void onRecon() {
        this.srvs.setCons(10);
        this.srvs.setUsrs(30);
        super.onRecon();
    }

    /**
     * Sends a login (li) or logout (lo) request with ctype CT_USR, the token and the appkey. A
     * login sets user state 31 on success and 32 on failure; a logout sets 30 either way. The
     * result is returned without throwing, so callers must check res.code themselves.
     */
    protected Con.Res usr_l(String token, boolean login) throws Exception {
        Map<String, Object> kvs = new HashMap<String, Object>();
        kvs.put(CTYPE, CT_USR);
        kvs.put(TOKEN, token);
        kvs.put(APPKEY, this.appkey);

        Con.Res res;

        // 设置当前改变的状态
        if (login) {
            res = this.li(kvs);
            if (res.code == 0) {
                log.debug("ulogin OK->{}", res.res);
                this.srvs.setUsrs(31);
            } else {
                log.warn("ulogin ERR->{}", res.err);
                this.srvs.setUsrs(32);
            }
        } else {
            // 设置当前改变的状态
            res = this.lo(kvs);
            if (res.code == 0) {
                log.debug("ulogout OK->{}", res.res);
                this.srvs.setUsrs(30);
            } else {
                log.warn("ulogout ERR->{}", res.err);
                this.srvs.setUsrs(30);
            }
        }
        return res;
    }

    /**
     * 匿名登陆
     *
     * @throws Exception
     */
    protected UsrLiCBack doAnonymousLi() throws Exception {
        log.debug("doAnonymousLi -->");
        UsrLiCBack ulc = new UsrLiCBack();
        SyncH.doGet(this.anmli_api, ulc);
        if (ulc.code != 0) {
            throw new Exception("anonymous li err->" + ulc.msg + ",err:" + ulc.err);
        }
        log.debug("anonymous token loaded");
        return ulc;
    }

    /**
     * Prefers the token stored in ImDbI and falls back to an anonymous login only when that token
     * is null or empty. The anonymous token is not stored here.
     */
    protected String loadUsrToken() throws Exception {
        String token = ImDbI.loadUsrToken_(this);
        if (Util.isNullOrEmpty(token)) {
            UsrLiCBack ulc = doAnonymousLi();
            token = ulc.token;
        }
        return token;
    }

    /**
     * Broadcasts ULI_ACTION only when a token was obtained; if loading fails or yields an empty
     * token, the attempt is only logged. usr_l logs in first, and only when that succeeds does
     * doUsrLi_ run, which logs in again itself. Any exception from either lands in the catches, so
     * the broadcast code comes from the exception, or is -1.
     */
    protected void doUsrLi() {
        Intent it = new Intent(ULI_ACTION);
        String token = null;
        try {
            token = loadUsrToken();
        } catch (Exception e) {
            log.warn("doUrlLi load token err->", e);
        }
        if (Util.isNullOrEmpty(token)) {
            log.warn("doUrlLi ->user token is null or empty");
        } else {
            try {
                Con.Res res = usr_l(token, true);
                if (res.code == 0) {
                    doUsrLi_(token);
                }
                it.putExtra("code", res.code);
                it.putExtra("msg", res.err);
                log.debug("doUsrLi done->{}", res);
            } catch (CodeException e) {
                log.warn("doUsrLi ERR->", e);
                it.putExtra("code", e.code);
                it.putExtra("err", e);
            } catch (Exception e) {
                log.warn("doUsrLi ERR->", e);
                it.putExtra("code", -1);
                it.putExtra("err", e);
            }
            this.lbm.sendBroadcast(it);
        }
    }

    /**
     * 执行登陆
     * @param token
     * @return 当前用户
     * @throws Exception
     */
    protected Rinfo doUsrLi_(String token) throws Exception {
        // Comparing with the stored token decides the path. A new token fetches this user's rinfo
        // with self=1, logs the old token out, and wipes local messages and groups. A token equal
        // to the stored one keeps local data and reloads mine from the database.
        final String oldt = ImDbI.loadUsrToken_(this);
        CRes<List<Rinfo>> ris = null;
        if (!token.equals(oldt)) {
            // Fails with CodeException on a server error, or with Exception on an empty list,
            // before any local data is cleared.
            ris = org.cny.awf.net.http.cres.SyncH.doGetLS(this.rinfo_api, Args.A(TOKEN, token).A("self", "1"), Rinfo.class);
            if (ris.code != 0) {
                throw new CodeException(ris.code, "list rinfo err:" + ris.dmsg);
            }
            if (ris.data.isEmpty()) {
                throw new Exception("list rinfo not found by token:" + token);
            }
            if (Util.isNoEmpty(oldt)) {
                usr_l(oldt, false);//注销
                ImDbI.storeUsrToken_(this, "");
            }
            Db().clearMsg("");
            Db().clearMsgG();
        }
        // For a new token this login happens after the old token was logged out and cleared; if it
        // fails, the stored token is left empty.
        Con.Res res = usr_l(token, true);
        if (res.code != 0) {
            throw new CodeException(res.code, "usr li by token:" + token + ", err:" + res.err);
        }
        Rinfo ri = null;
        if (ris != null) {
            ri = ris.data.get(0);
            this.mine = ri.toMsg(-10);
            this.Db().addMsgG(mine);
            // Stores the token returned by the server in res.res, not the argument, and only on
            // the new-token path.
            ImDbI.storeUsrToken_(this, res.res.token);//保存
        } else {
            this.mine = this.Db().findMine();
            ri = Rinfo.byMsg(mine);
        }
        // Both calls only queue commands, so unread counts and the contact sync run after this
        // method returns.
        this.doUr();//更新无读数
        this.doSyncRis();//同步好友
        log.debug("doUsrLi by token is OK->{}", res.res);
        return ri;
    }

    /**
     * Adapts the throwing doUsrLi_ to the callback form: exactly one of data or err is non-null.
     */
    protected void doUsrLi_(String token, CBack<Rinfo> cb) {
        try {
            cb.done(this.doUsrLi_(token), null);
        } catch (Exception e) {
            cb.done(null, e);
        }
    }

    public void doUsrLi(String token, CBack<Rinfo> cb) {
        // Returns at once; the command thread performs the login and calls cb.
        cmdh.send(IC_ULI, new Pair<String, CBack<Rinfo>>(token, cb));
    }

    /**
     * 执行登陆
     *
     * @param token 令牌
     */
    public void doUsrLi(String token) {
        this.doUsrLi(token, new CBack<Rinfo>() {
            @Override
            public void done(Rinfo data, Exception err) {
                Intent it = new Intent(ULI_ACTION);
                if (err == null) {
                    log.info("doUsrLi OK->", data);
                    it.putExtra("code", 0);
                    it.putExtra("data", data);
                } else if (err instanceof CodeException) {
                    CodeException ce = (CodeException) err;
                    log.info("doUsrLi ERR code:{}->", ce.code, ce);
                    it.putExtra("code", ce.code);
                    it.putExtra("err", ce);
                } else {
                    log.info("doUsrLi ERR ->", err);
                    it.putExtra("code", -1);
                    it.putExtra("err", err);
                }
                lbm.sendBroadcast(it);
            }
        });
    }

    protected int sumUnread_() throws Exception {
        return this.Db().sumNoReadMsg().intValue();
    }

    /**
     * Any database error is swallowed and reported as 0 unread.
     */
    public int sumUnread() {
        int i = 0;
        try {
            i = this.sumUnread_();
        } catch (Exception e) {

        }
        return i;
    }

    @Override
    public void onMsg(Msg m) {
        // Messages without receivers are rejected. So are messages from this user's own id and
        // every message received before login has set mine.
        if (m.r == null || m.r.length < 1) {
            log.warn("recieve invalid message:{}", m.toString());
            return;
        }
        if (this.mine == null || (m.s != null && m.s.equals(this.mine.id_g))) {
            log.warn("recieve self message:{}", m.toString());
            return;
        }
        long t = new Date().getTime();
        log.debug("receive message:{}", m.toString());
        // The read mark is queued before the message is stored; doMsg's duplicate check does not
        // prevent a repeated id from being marked again.
        this.doMr(m, m.a);
        this.doMsg(m);
        // Accumulates total handling milliseconds and a call count; domsg_delay / domsg_times
        // gives the average per message.
        this.domsg_delay += (new Date().getTime() - t);
        this.domsg_times += 1;
    }

    protected Rinfo rinfo(String r) {
        return this.rinfo(Args.A("tr", r));
    }

    protected Rinfo rinfo(long uid) {
        return this.rinfo(Args.A("tuid", "" + uid));
    }

    /**
     * Adds token, m=C and _hc_=NO to the caller's Args, so the passed object is modified. Returns
     * null on a server error, an empty result or any exception instead of throwing.
     */
    protected Rinfo rinfo(Args.V args) {
        args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_", "NO");
        Rinfo ri = null;
        try {
            org.cny.awf.net.http.cres.CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(this.rinfo_api, args, Rinfo.class);
            if (ris.code != 0) {
                log.debug("request rinfo err->code:{},msg:{}", ris.code, ris.dmsg);
            } else if (ris.data.isEmpty()) {
                log.debug("request rinfo err->not found by:{}", args);
            } else {
                ri = ris.data.get(0);
            }
        } catch (Exception e) {
            log.warn("load rinfo err by r({})->", args, e);
        }
        return ri;
    }

    /**
     * Creates and stores a conversation for r with i as its latest message id. If rinfo finds no
     * user it uses the literal alias "匿名用户", no image and status 1; otherwise status 0.
     */
    protected ImDbI.MsgG nmsg(String r, String i, int type) {
        ImDbI.MsgG gg;
        Rinfo ri = this.rinfo(r);
        if (ri == null) {
            gg = new ImDbI.MsgG(r, "匿名用户", i, null, type, (new Date()).getTime(), 1);
        } else {
            gg = new ImDbI.MsgG(r, ri.alias, i, ri.img, type, (new Date()).getTime(), 0);
        }
        this.Db().addMsgG(gg);
        return gg;
    }

    /**
     * Same as above but with the caller's status for both branches; doMsg uses status 10 for
     * unknown group senders.
     */
    protected ImDbI.MsgG nmsg(String r, String i, int type, int status) {
        ImDbI.MsgG gg;
        Rinfo ri = this.rinfo(r);
        if (ri == null) {
            gg = new ImDbI.MsgG(r, "匿名用户", i, null, type, (new Date()).getTime(), status);
        } else {
            gg = new ImDbI.MsgG(r, ri.alias, i, ri.img, type, (new Date()).getTime(), status);
        }
        this.Db().addMsgG(gg);
        return gg;
    }

    /**
     * Creates a conversation directly from known rinfo data, with no latest message and status 0.
     */
    protected ImDbI.MsgG nmsg(Rinfo ri, int type) {
        ImDbI.MsgG gg = new ImDbI.MsgG(ri.r, ri.alias, null, ri.img, type, (new Date()).getTime(), 0);
        this.Db().addMsgG(gg);
        return gg;
    }

    protected ImDbI.MsgG nmsg(String r, String alias, String img, int type) {
        ImDbI.MsgG gg = new ImDbI.MsgG(r, alias, null, img, type, (new Date()).getTime(), 0);
        this.Db().addMsgG(gg);
        return gg;
    }

    /**
     * For non-group messages the conversation key becomes the sender, so a direct message is filed
     * under its peer rather than under this user's id.
     */
    protected void resetMsgA(Msg m) {
        if (!ImDbI.isGrp(m.a)) {
            m.a = m.s;
        }
    }

    protected void doMsg(Msg m) {
        boolean loaded = true;
        ImDbI dbv = this.Db();

        // Server message ids are unique keys here; a message already stored is ignored entirely,
        // with no second broadcast.
        final ImDbI.MsgG tm = dbv.findByMid(m.i);
        //1. 避免消息重复处理
        if (tm != null) {
            log.debug("find already receive message by id:{}", m.i);
            return;
        }
        // Must run before dbv.add so the stored record carries the conversation key.
        this.resetMsgA(m);
        //1.保存消息
        dbv.add(m);

        //消息发送者
        if (!m.s.equals(m.a) && dbv.find(m.s, 1) == null && !mine.id_g.equals(m.s)) {
            this.nmsg(m.s, m.i, 1, 10);
        }
        //2. 添加到会话
        ImDbI.MsgG gg = dbv.find(m.a, 1);
        // A newly created conversation already holds this message, so only the list-changed NMB
        // broadcast is sent. An existing one has its status reset to 0 and its latest message and
        // time updated, and a message broadcast follows.
        if (gg == null) {
            gg = this.nmsg(m.a, m.i, 1);
            loaded = false;
        } else {
            dbv.updateMsgG(gg.id_g, 0);
        }

        if (loaded) {
            dbv.updateMsgG(gg.id_g, m.i, (new Date()).getTime());
            this.doBroadcast(m);
        } else {
            this.doNmbBroadcast();
        }
    }

    /**
     * Outgoing send on the command thread. begin=true adds the message to sending and broadcasts
     * SMB first. Without a logged-in user the send fails immediately. Success sets status 16 in
     * the database and on m; any failure sets 32. SME is always broadcast at the end, which also
     * removes m from sending.
     */
    protected void doSms(Msg m, boolean begin) {
        if (begin) {
            this.doSmbBroadcast(m);
        }
        try {
            //1.1 检查用户是否登陆
            if (!this.srvs.isUsrLi()) {
                throw new Exception("User not login");
            }
            this.sms(m.r, m.t, m.c);
            this.Db().update(m.i, 16);
            m.status = 16;
            this.sms_suc_c += 1;
        } catch (Exception e) {
            log.debug("sending message err:", e);
            this.Db().update(m.i, 32);
            m.status = 32;
            this.sms_err_c += 1;
        }
        this.doSmeBroadcast(m);
    }

    /**
     * Marks the message as sending, then uploads the file with a public-upload flag. The outcome
     * is delivered to an FCB built with this service and the message.
     */
    protected void doSms(final Msg m, FPis pis) {
        this.doSmbBroadcast(m);
        Args.V args = Args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("pub", "1").A("m", "C").A("_hc_", "NO");
        F.doPost(this.uload_api, args, pis, new FCB(this, m));
    }

    /**
     * Plain text is sent as type 0.
     */
    public String doSms(String r, String c) {
        return this.doSms(r, 0, c);
    }

    /**
     * Stores the file info JSON as the message content before uploading, so a failed upload can be
     * rebuilt by doReSms. Returns the local id immediately.
     */
    public String doSms(String r, int t, FPis pis) {
        Msg m = null;
        m = this.addMsg(r, t, pis.info().toJson());
        cmdh.send(IC_MSG_S_F, new Pair<Msg, FPis>(m, pis));
        return m.i;
    }

    /**
     * Returns the local "LOC-" id before the send happens; callers follow progress through the SMB
     * and SME broadcasts keyed by that id.
     */
    public String doSms(String r, int t, String c) {
        Msg m = null;
        m = this.addMsg(r, t, c);
        cmdh.send(IC_MSG_S, new Pair<Msg, Boolean>(m, true));
        return m.i;
    }

    public String doReSms(String mid) throws Exception {
        ImDbI.MsgG mg = this.Db().findByMid(mid);
        // Only messages in status 32 (failed) or 8 (stored, not yet sent) can be resent; anything
        // else throws.
        if (mg.status != 32 && mg.status != 8) {
            throw new Exception("current message status is " + mg.status + ", except 32,8");
        }
        mg.status = 8;
        this.Db().update(mg.i, 8);
        // Type 0 is resent as text. Other types parse the content as FInfo: without a URL the file
        // was never uploaded, so a new FPis upload is queued; with a URL only the message itself
        // is resent.
        switch (mg.t) {
            case 0:
                cmdh.send(IC_MSG_S, new Pair<ImDbI.MsgG, Boolean>(mg, true));
                break;
            default:
                FInfo info = FInfo.fromJson(new String(mg.c));
                if (Util.isNullOrEmpty(info.getUrl())) {
                    FPis pis = new FPis(this, info, ULOAD_N);
                    cmdh.send(IC_MSG_S_F, new Pair<ImDbI.MsgG, FPis>(mg, pis));
                } else {
                    cmdh.send(IC_MSG_S, new Pair<ImDbI.MsgG, Boolean>(mg, true));
                }
        }
        return mg.i;
    }

    protected Msg addMsg(String r, int t, String c) {
        // New messages start at status 8 with sender mine.id_g. The local id is "LOC-" plus the
        // database's next number, and the conversation key is the receiver.
        Msg m = new Msg(this.mine.id_g, r, t, c.getBytes(), 8);
        m.i = "LOC-" + this.Db().nmid();
        m.a = r;
        // Estimates server time as srvTime plus local time elapsed since locTime. Example: srvTime
        // 1000000, locTime 990000 and now 995000 give 1005000.
        m.time = this.srvTime + (new Date().getTime() - this.locTime);
        this.Db().add(m);
        this.Db().updateMsgG(r, m.i, m.time);
        return m;
    }

    /**
     * Sends one read-mark call per conversation with its ids comma-joined, e.g. {"G1":["m1","m2"]}
     * becomes mr("G1","m1,m2"). An exception stops the remaining conversations, and those ids are
     * not requeued.
     */
    protected void doMr(Map<String, List<String>> ids) {
        try {
            for (String a : ids.keySet()) {
                String i = Utils.join(ids.get(a), ",");
                log.debug("sending mr to msg({},[{}]) is OK", a, i);
                this.imc.mr(a, i);
            }
        } catch (Exception e) {
            log.debug("sending mr({}) is err:{}", ids, e.getMessage());
        }
    }

    /**
     * Pending read ids per conversation, guarded by this object's monitor; replaced with a new map
     * on each flush instead of being cleared.
     */
    protected Map<String, List<String>> markIds = new HashMap<String, List<String>>();
    protected long lastMarkTime = 0;

    /**
     * Adds the id and flushes at most once every 5000 ms. No timer runs, so ids added inside the
     * window wait until a later doMr or checkMr call after it expires.
     */
    public synchronized void doMr(Msg m, String a) {
        List<String> ids = markIds.get(a);
        if (ids == null) {
            ids = new ArrayList<String>();
        }
        ids.add(m.i);
        markIds.put(a, ids);
        this.checkMr();
    }

    protected synchronized void checkMr() {
        if (this.markIds.isEmpty()) {
            return;
        }
        long now = (new Date()).getTime();
        if ((now - lastMarkTime) < 5000) {
            return;
        }
        // Hands the filled map to the command thread and starts a new one, so later marks never
        // change the map being sent.
        Map<String, List<String>> tids = this.markIds;
        this.markIds = new HashMap<String, List<String>>();
        this.cmdh.send(IC_MR, tids);
        lastMarkTime = now;
    }

    /**
     * Errors from ur() are only logged, so a failed unread refresh is not retried here.
     */
    protected void doUr_() {
        try {
            this.ur();
        } catch (Exception e) {
            log.debug("doUr is ERR:{}", e.getMessage());
        }
    }

    /**
     * The Object payload only carries the command; the IC_UR code selects the work.
     */
    public void doUr() {
        this.cmdh.send(IC_UR, new Object());
    }

    protected void doSyncRis_() {
        try {
            Rinfo ri;
            // Fetches the full rinfo list for the token, unlike rinfo(), which filters by one
            // receiver or uid.
            Args.V args = Args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_", "NO");
            CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(this.rinfo_api, args, Rinfo.class);
            if (ris.code != 0) {
                log.debug("request rinfo err->code:{},msg:{}", ris.code, ris.dmsg);
                return;
            }
            int added = 0, updated = 0, order = 0;
            long now = (new Date()).getTime();
            for (int i = 0; i < ris.data.size(); ++i) {
                ri = ris.data.get(i);
                // This user's own entry is skipped so it never becomes a contact conversation.
                if (ri.r.equals(mine.id_g)) {
                    continue;
                }
                if (Db().find(ri.r, 1) == null) {
                    // New contacts get time now minus their position among non-self entries, so
                    // list order is kept as descending time: the first is now, the second now-1
                    // ms, and so on. Existing contacts only get alias and image refreshed.
                    Db().addMsgG(ri.toMsg(1, now - order));
                    ++added;
                } else {
                    Db().updateMsgG(ri.r, ri.alias, ri.img);
                    ++updated;
                }
                ++order;
            }
            log.debug("sync added({}),updated({}) rinfo for type {}", added, updated, 1);
            // The list-changed broadcast fires only when at least one entry was added or updated.
            if (added > 0 || updated > 0) {
                this.doNmbBroadcast();
            }
        } catch (Exception e) {
            log.debug("request rinfo err->", e);
        }
    }

    public void doSyncRis() {
        cmdh.send(IC_SYNC_RIS, new Object());
    }

    protected void doChat(long uid, HandleCallback loaded) {
        Args.V args = Args.A("tuid", uid);
        this.doChat(args, loaded);
    }

    protected void doChat(String r, HandleCallback loaded) {
        Args.V args = Args.A("tr", r);
        this.doChat(args, loaded);
    }

    /**
     * Reports through loaded.done(code, payload): the server's code with the raw result on a
     * server error, 1 with a string when nothing is found, 1 with the exception on failure, or 0
     * with the conversation, which is created first if missing.
     */
    protected void doChat(Args.V args, HandleCallback loaded) {
        try {
            args.A(TOKEN, ImDbI.loadUsrToken_(this)).A("m", "C").A("_hc_", "NO");
            org.cny.awf.net.http.cres.CRes<List<Rinfo>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(this.rinfo_api, args, Rinfo.class);
            if (ris.code != 0) {
                loaded.done(ris.code, ris);
            } else if (ris.data == null || ris.data.isEmpty()) {
                loaded.done(1, "data is null");
            } else {
                Rinfo ri = ris.data.get(0);
                ImDbI.MsgG mg = Db().find(ri.r, 1);
                if (mg == null) {
                    mg = this.nmsg(ri, 1);
                }
                loaded.done(0, mg);
            }
        } catch (Exception e) {
            loaded.done(1, e);
        }
    }

    public void startChat(long uid, HandleCallback loaded) {
        // Runs doChat on the command thread; the callback is invoked from that thread.
        cmdh.send(IC_CHAT, new Pair<Long, HandleCallback>(uid, loaded));
    }

    public void startChat(String r, HandleCallback loaded) {
        cmdh.send(IC_CHAT_R, new Pair<String, HandleCallback>(r, loaded));
    }

    public abstract void checkUnread();

    protected void doWaiter(HandleCallback loaded) {
        try {
            // Asks the waiter list API with no arguments and reports results with the same done
            // codes as doChat.
            org.cny.awf.net.http.cres.CRes<List<Waiter>> ris = org.cny.awf.net.http.cres.SyncH.doGetLS(this.waiter_api, null, Waiter.class);
            if (ris.code != 0) {
                loaded.done(ris.code, ris);
            } else if (ris.data == null || ris.data.isEmpty()) {
                loaded.done(1, "data is null");
            } else {
                //1.随机得到一个客服
                int idx = new Random().nextInt(ris.data.size());
                Waiter wt = ris.data.get(idx);

                if (wt.uuid.equals(mine.id_g)) {
                    if (ris.data.size() == 1) {//只有自己是客服
                        throw new Exception("只有自己是客服");
                    }
                    if (idx == ris.data.size() - 1) {
                        idx = 0;
                    } else {
                        idx += 1;
                    }
                    wt = ris.data.get(idx);
                }

                // Reuses an existing conversation with the waiter or creates one from the waiter's
                // alias and image.
                ImDbI.MsgG mg = Db().find(wt.uuid, 1);
                if (mg == null) {
                    mg = this.nmsg(wt.uuid, wt.alias, wt.img, 1);
                }
                loaded.done(0, mg);
            }
        } catch (Exception e) {
            loaded.done(1, e);
        }
    }

    public void callWaiter(HandleCallback loaded) {
        cmdh.send(IC_WAITER, loaded);
    }

    protected String localAtyName() {
        return "";
    }

    /**
     * Both notification icons default to the launcher icon; subclasses can override them.
     */
    protected int notifySmallIcon() {
        return R.drawable.ic_launcher;
    }

    protected int notifyLargeIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * Carries no extras; receivers must reload the conversation list themselves.
     */
    protected void doNmbBroadcast() {
        Intent it = new Intent(NMB_ACTION);
        lbm.sendBroadcast(it);
    }

    protected void doSmeBroadcast(Msg m) {
        // The sending map is shared with the command thread and with findSending, so every access
        // locks on it.
        synchronized (sending) {
            this.sending.remove(m.i);
        }
        Intent it = new Intent(SME_ACTION);
        it.putExtra("msg", m);
        lbm.sendBroadcast(it);

        // The per-receiver action uses only the first receiver, r[0].
        Intent it1 = new Intent(SME_ACTION + "-" + m.r[0]);
        it1.putExtra("msg", m);
        lbm.sendBroadcast(it1);
    }

    protected void doSfcBroadcast(Msg m) {
        Intent it = new Intent(SFC_ACTION);
        it.putExtra("msg", m);
        lbm.sendBroadcast(it);

        Intent it1 = new Intent(SFC_ACTION + "-" + m.r[0]);
        it1.putExtra("msg", m);
        lbm.sendBroadcast(it1);
    }


    /**
     * Writes the progress rate into m itself before broadcasting, so the message object carries
     * the latest rate.
     */
    protected void doSmpBroadcast(Msg m, float rate) {
        Intent it = new Intent(SMP_ACTION + "-" + m.r[0]);
        m.rate = rate;
        it.putExtra("msg", m);
        lbm.sendBroadcast(it);
    }

    protected void doSmbBroadcast(Msg m) {
        // The message is registered in sending before SMB goes out, so receivers reacting to SMB
        // can find it with findSending.
        synchronized (sending) {
            this.sending.put(m.i, m);
        }
        Intent it = new Intent(SMB_ACTION);
        it.putExtra("msg", m);
        lbm.sendBroadcast(it);

        Intent it1 = new Intent(SMB_ACTION + "-" + m.r[0]);
        it1.putExtra("msg", m);
        lbm.sendBroadcast(it1);
    }

    /**
     * Reports an unread count under the UNREAD extra.
     */
    protected void doUnreadBroadcase(int ur) {
        Intent it = new Intent(OUR_ACTION);
        it.putExtra(UNREAD, ur);
        lbm.sendBroadcast(it);
    }

    /**
     * Clock pair used by addMsg to turn local time into estimated server time.
     */
    protected long srvTime, locTime;
    /**
     * Send counters, reset on each connection attempt in begCon and incremented by doSms.
     */
    public int sms_err_c = 0;
    public int sms_suc_c = 0;
    public long domsg_delay = 0, domsg_times = 0;

    /**
     * Messages currently being sent, keyed by message id; entries are added by doSmbBroadcast and
     * removed by doSmeBroadcast.
     */
    protected Map<String, Msg> sending = new HashMap<String, Msg>();

    /**
     * Returns null for an id that is not currently being sent.
     */
    public Msg findSending(String mid) {
        synchronized (sending) {
            return this.sending.get(mid);
        }
    }

    public SckIMC getImc() {
        return imc;
    }

    public String getAnmli_api() {
        return anmli_api;
    }

}
