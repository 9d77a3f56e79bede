/*
 * Instrumentation tests that drive the ImSrv messaging service against live network endpoints.
 * Each test starts the service and polls until `ims.mine` is set, then logs in one or more RC peer
 * clients with tokens from `ImsApp.login2`. It exchanges messages and asserts on the counts
 * `ims.Db()` returns and on `RC.rc`. The static wait helpers poll every 300 ms against a time
 * budget and rethrow any failure, including `TimeoutException`, wrapped in `RuntimeException`.
 * `setUp` points `H.CTX` at the test context and wipes stored messages and the token before each
 * test. The nested `SendingClose` and `SendFile` classes bypass `ServiceTestCase`: they start
 * ImSrv through a plain Context and read the static `ImSrv.SRV`.
 */
package com.dy.imsa.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.test.ServiceTestCase;

import com.dy.imsa.ImsApp;
import com.dy.imsa.R;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.srv.cb.CBack;
import com.dy.imsa.srv.cb.UsrLiCBack;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeoutException;

import junit.framework.Assert;

import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HDb;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FInfo;
import org.cny.awf.net.http.f.FPis;
import org.cny.awf.util.BroadcastAssert;
import org.cny.awf.util.CDL;
import org.cny.jwf.im.Msg;
import org.cny.jwf.im.c.RC;
import org.cny.jwf.netw.NetwRWbase;
import org.cny.jwf.util.FUtil;

@SuppressWarnings("unchecked")
public class ImSrvTest extends ServiceTestCase<ImSrv> {

	/**
	 * Holds the "code" extra of the last ON_ULI broadcast, or -99 when the intent carries none, so
	 * a missing extra is not mistaken for the 0 that `testLi` asserts.
	 */
	int tcode;
	/**
	 * First non-null error reported by any login callback; later errors are dropped because
	 * callbacks only assign it while it is still null.
	 */
	Exception terr;

	/**
	 * Wipes messages, message groups and the stored user token through separate `loadDb_` calls,
	 * then calls `ImDbI.free()` only after all three writes are done.
	 */
	private void clear() {
		ImDbI.loadDb_(mContext).clearMsg("");
		ImDbI.loadDb_(mContext).clearMsgG();
		ImDbI.storeUsrToken_(mContext, "");
		
		ImDbI.free();
	}

	/**
	 * Runs before every test; `H.CTX` must be assigned before any H-based request or DB call made
	 * by `clear` or the service.
	 */
	protected void setUp() throws Exception {
		H.CTX = this.mContext;
		this.clear();
	}
	
	public ImSrvTest() {
		super(ImSrv.class);
	}
	
	/**
	 * Polls `ims.srvs.getUsrs()` until it equals exactly 31, throwing once the elapsed count
	 * passes 1000000 ms, which happens after 3334 sleeps of 300 ms (about 1000 s).
	 */
	public static void waits(ImSrv ims, int t) {
		try {
			long timeout = 0;
			while (ims.srvs.getUsrs() != 31) {
				if (timeout > 1000000) {
					throw new TimeoutException();
				}
				Thread.sleep(300);
				timeout += 300;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits until `find(r, 1)` returns a MsgG whose `id_g` equals r; the 10000 ms budget runs out
	 * when timeout reaches 10200 after 34 sleeps, and the check after the loop then throws.
	 */
	public static void waitr(ImSrv ims, String r) {
		long timeout = 0;
		try {
			while (timeout <= 10000) {
				ImDbI.MsgG mg = ims.Db().find(r, 1);
				if (mg != null && mg.id_g.equals(r)) {
					break;
				}
				Thread.sleep(300);
				timeout += 300;
			}
			if (timeout > 10000)
				throw new TimeoutException();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Matches an exact size: with c = 10 it returns once `listMsgS(r)` holds 10 entries, but if 11
	 * were stored it would never match and would time out after about 10 s, reporting the last
	 * size seen.
	 */
	public static void waitmc(ImSrv ims, String r, int c) {
		long timeout = 0;
		List<Msg> mg = null;
		try {
			while (timeout <= 10000) {
				mg = ims.Db().listMsgS(r);
				if (mg != null && mg.size() == c) {
					break;
				}
				Thread.sleep(300);
				timeout += 300;
			}
			if (timeout > 10000)
				throw new TimeoutException("expect:" + c + ",but:" + mg.size());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same exact-count wait as `waitmc`, but over `listMsgGs(r)` with a 30000 ms budget, since
	 * conversations with many pushed messages can take longer to fill.
	 */
	public static void waitac(ImSrv ims, String r, int c) {
		long timeout = 0;
		List<ImDbI.MsgG> mg = null;
		try {
			while (timeout <= 30000) {
				mg = ims.Db().listMsgGs(r);
				if (mg != null && mg.size() == c) {
					break;
				}
				Thread.sleep(300);
				timeout += 300;
			}
			if (timeout > 30000)
				throw new TimeoutException("expect:" + c + ",but:" + mg.size());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike the other waits this accepts overshoot (`rc.rc >= i`) and allows 300000 ms, so a peer
	 * that received more than expected still passes here and the exact value is asserted by the
	 * caller.
	 */
	public static void waitrc(RC rc, int i) {
		long timeout = 0;
		try {
			while (timeout <= 300000) {
				if (rc.rc >= i) {
					break;
				}
				Thread.sleep(300);
				timeout += 300;
			}
			if (timeout > 300000) {
				throw new TimeoutException("rc is " + rc.rc);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logs in users t0..t9 through one running service, checks the last token is persisted,
	 * restarts the service and expects the restarted instance to log in again from the stored
	 * token, reporting code 0 over ON_ULI.
	 */
	public void testLi() throws Exception {

		this.terr = null;
		this.tcode = 0;

		startService(null);
		ImSrv ims = this.getService();
		waits(ims, 31);

		this.assertEquals(ims.Srvs().getCons(), 12);
		this.assertEquals(ims.Srvs().getUsrs(), 31);

		while (ims.mine == null) {
			Thread.sleep(500);
		}

		String tk = "";
		// One latch is sized for every event across the restart: ten login callbacks, one ON_ULI
		// broadcast and two more login callbacks, with `waitc` and `await` called at the matching
		// milestones.
		final CDL cdl = new CDL(13);
		for (int i = 0; i < 10; i++) {
			tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "t" + i, "123");
			ims.doUsrLi(tk, new CBack<Rinfo>() {
				@Override
				public void done(Rinfo data, Exception err) {
					cdl.countDown();
					if (ImSrvTest.this.terr == null) {
						ImSrvTest.this.terr = err;
					}
				}
			});
		}
		cdl.waitc(10);

		this.assertNull(this.terr);
		// Logins run in order t0..t9, so the token left in storage must be the last one obtained,
		// the one for t9.
		this.assertEquals(tk, ImDbI.loadUsrToken_(this.mContext));
		this.assertEquals(ims.Srvs().getUsrs(), 31);
		this.shutdownService();
		// `shutdownService` returns before the service has stopped, so `isRunning` is polled
		// before the counters are read.
		while (ims.isRunning()) {
			Thread.sleep(500);
		}

		this.assertEquals(ims.Srvs().getUsrs(), 30);
		this.assertEquals(ims.Srvs().getCons(), 10);

		// Registered before the second `startService` so the broadcast sent while the restarted
		// service logs in with the stored token is not missed.
		final BroadcastReceiver uli = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent it) {
						ImSrvTest.this.tcode = it
								.getIntExtra("code", -99);
						cdl.countDown();
					}
				};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				uli, new IntentFilter("ON_ULI"));

		startService(null);
		ImSrv ims1 = this.getService();
		cdl.waitc(11);
		this.assertEquals(0, this.tcode);
		this.assertEquals(tk, ImDbI.loadUsrToken_(this.mContext));

		while (ims1.mine == null) {
			Thread.sleep(500);
		}
		for (int i = 0; i < 2; i++) {
			tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "t" + i, "123");
			ims1.doUsrLi(tk, new CBack<Rinfo>() {
				@Override
				public void done(Rinfo data, Exception err) {
					cdl.countDown();
					if (ImSrvTest.this.terr == null) {
						ImSrvTest.this.terr = err;
					}
				}
			});
		}
		cdl.await();
		this.assertNull(this.terr);
		this.assertEquals(tk, ImDbI.loadUsrToken_(this.mContext));
		// The binder from `onBind` must expose a non-null `im()` once the second round of logins
		// has completed.
		this.assertNotNull(((ImBinder) ims1.onBind(null)).im());
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(uli);
		
		while (ims1.mine == null) {
			Thread.sleep(500);
		}
		this.shutdownService();
		while (ims1.isRunning()) {
			Thread.sleep(500);
		}
	}

	public void testMsg() throws Exception {
		this.terr = null;
		this.tcode = 0;
		this.clear();

		startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		String tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "testing", "123");
		// `login2` with empty arguments yields a second identity whose token is used by the RC
		// peer below.
		final UsrLiCBack ulc = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc = new RC(ims.getHost(), ims.getPort());

		// After `li` completes, `rc.r` holds the peer's id, which is used both as the direct-chat
		// target and for the DB lookups.
		rc.li("20", ulc.token);

		// send/recv text
		for (int i = 0; i < 10; i++) {
			// Each iteration makes one message the peer sends to this user and one reply from the
			// service, so 10 inbound and 10 outbound messages are expected.
			rc.sms(ims.mine.id_g, 0, "ssdd->" + i);
			ims.doSms(rc.r, "back-->" + i);
		}
		waitmc(ims, rc.r, 10);
		waitrc(rc, 10);
		assertEquals(10, ims.Db().listMsgS(rc.r).size());
		assertEquals(10, rc.rc);
		// `listMsgGs(rc.r)` returns 20 because it holds both directions (10 received + 10 sent),
		// while `listMsgS` returns 10; each paged query is capped at its limit of 10.
		assertEquals(20, ims.Db().listMsgGs(rc.r).size());
		assertEquals(10, ims.Db().listMsgGs(rc.r, true, 0, 10).size());
		assertEquals(10,
				ims.Db().listMsgGs(rc.r, true, ims.Db().nmid(), 10).size());
		assertEquals(0,
				ims.Db().listMsgGs(rc.r, false, ims.Db().nmid(), 10).size());
		assertEquals(1, ims.Db().listMsgG().size());
		assertEquals(2, ims.Db().listMsgG_().size());
		assertEquals(1, ims.Db().listMsgByType("1").size());
		// The 10 unread messages equal the inbound count, so the service's own replies do not add
		// to the unread sum.
		assertEquals(10, ims.sumUnread());

		// chat group
		String gr = ImsApp.addChatGrp("http://203.0.113.57:9801/usr/add-chat-grp", tk,
				ims.mine.id_g.replace("U-", "") + "," + rc.r.replace("U-", ""));
		for (int i = 0; i < 10; i++) {
			rc.sms(gr, 0, "ssdd->" + i);
			ims.doSms(gr, "back-->" + i);
		}
		// After the group exchange `listMsgS(rc.r)` reaches 20 and `rc.rc` is 20 (10 direct
		// replies + 10 group replies), while the group messages are listed under `gr` rather than
		// `rc.r`.
		waitmc(ims, rc.r, 20);
		waitrc(rc, 20);
		assertEquals(20, ims.Db().listMsgS(rc.r).size());
		assertEquals(20, rc.rc);
		assertEquals(20, ims.Db().listMsgGs(rc.r).size());
		assertEquals(2, ims.Db().listMsgG().size());
		assertEquals(3, ims.Db().listMsgG_().size());
		assertEquals(2, ims.Db().listMsgByType("1").size());
		assertEquals(20, ims.Db().listMsgGs(gr).size());
		assertEquals(20, ims.sumUnread());

		// Nothing is asserted after `checkUnread`; the fixed 3 s sleep only lets its work run
		// before shutdown.
		ims.checkUnread();
		Thread.sleep(3000);

		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc.stopw();
	}

	public void testMsg2() throws Exception {
		this.terr = null;
		this.tcode = 0;

		String tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "testing", "123");
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		final UsrLiCBack ulc = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc = new RC(ims.getHost(), ims.getPort());

		rc.li("20", ulc.token);

		String gr = ImsApp.addChatGrp("http://203.0.113.57:9801/usr/add-chat-grp", tk,
				ims.mine.id_g.replace("U-", "") + "," + rc.r.replace("U-", ""));
		rc.sms(gr, 0, "group message->");
		ImSrvTest.waitac(ims, gr, 1);
		rc.sms(ims.mine.id_g, 0, "ssdd->");
		ImSrvTest.waitac(ims, rc.r, 1);
		// Waits until `cmdh.ec()` drops to zero so pending commands have written to the DB before
		// it is read.
		while (ims.cmdh.ec() > 0) {
			Thread.sleep(500);
		}

		List<ImDbI.MsgG> gss = ims.Db().listMsgG();
		assertEquals(2, gss.size());
		for (ImDbI.MsgG g : gss) {
			// Every conversation row has `a` equal to `id_g`: `gr` for the group and the peer id
			// for the direct chat.
			assertEquals(g.id_g, g.a);
			if (g.id_g.equals(gr)) {
				assertEquals(gr, g.a);
			} else {
				assertEquals(rc.r, g.a);
			}
		}
		gss = ims.Db().listMsgGs(gr);
		// Messages received in the group carry `a = gr` but `id_g = rc.r`, the sender, while
		// direct messages carry the peer id in both fields.
		for (ImDbI.MsgG g : gss) {
			assertEquals(gr, g.a);
			assertEquals(rc.r, g.id_g);
		}
		gss = ims.Db().listMsgGs(rc.r);
		for (ImDbI.MsgG g : gss) {
			assertEquals(rc.r, g.a);
			assertEquals(rc.r, g.id_g);
		}
		ims.doSms(gr, "group message->");
		ImSrvTest.waitrc(rc, 1);
		ims.doSms(rc.r, "ssdd->");
		ImSrvTest.waitrc(rc, 2);
		gss = ims.Db().listMsgGs(gr);
		assertEquals(2, gss.size());
		for (ImDbI.MsgG g : gss) {
			assertEquals(gr, g.a);
			// Locally sent rows are recognised by `id_g` being this user's id; they must also have
			// `s` set to this user and an `i` starting with LOC.
			if (g.id_g.equals(ims.mine.id_g)) {
				assertEquals(ims.mine.id_g, g.s);
				assertTrue(g.i.matches("^LOC.*"));
			} else {
				assertEquals(rc.r, g.id_g);
			}
		}
		gss = ims.Db().listMsgGs(rc.r);
		assertEquals(2, gss.size());
		for (ImDbI.MsgG g : gss) {
			assertEquals(rc.r, g.a);
			if (g.id_g.equals(ims.mine.id_g)) {
				assertEquals(ims.mine.id_g, g.s);
				assertTrue(g.i.matches("^LOC.*"));
			} else {
				assertEquals(rc.r, g.id_g);
			}
		}
		ImDbI.MsgG mg = ims.Db().find(rc.r, 1);
		assertNotNull(mg);
		// The stored alias must be present and differ from the fixed literal it is compared
		// against, for both the direct and the group conversation.
		assertFalse("" + mg.alias_g, mg.alias_g == null
				|| "\u533f\u540d\u7528\u6237".equals(mg.alias_g));
		mg = ims.Db().find(gr, 1);
		assertNotNull(mg);
		assertFalse("" + mg.alias_g, mg.alias_g == null
				|| "\u533f\u540d\u7528\u6237".equals(mg.alias_g));

		assertEquals(2, ims.Db().listMsgG().size());

		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc.stopw();
	}

	public void testMsg3() throws Exception {
		this.terr = null;
		this.tcode = 0;

		String tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "testing", "123");
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		final UsrLiCBack ulc1 = ImsApp.login2(ims.anmli_api, "", "");
		final UsrLiCBack ulc2 = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc1 = new RC(ims.getHost(), ims.getPort());
		final RC rc2 = new RC(ims.getHost(), ims.getPort());
		
		rc1.li("20", ulc1.token);
		rc2.li("20", ulc2.token);

		String gr = ImsApp.addChatGrp("http://203.0.113.57:9801/usr/add-chat-grp", tk,
				ims.mine.id_g.replace("U-", "") + "," + rc1.r.replace("U-", "")
						+ "," + rc2.r.replace("U-", ""));
		int r1 = 0, r2 = 0, r3 = 0, r4 = 0;
		for (int i = 0; i < 100; i++) {
			// The first four iterations take `val = i`, so each of cases 0..3 runs at least once
			// and every counter is at least 1; the remaining 96 picks are random, e.g. i = 2
			// always sends from rc1 to the group.
			int val = i<4?i:((int)(Math.random()*100))%4;
			switch (val) {
			case 0:
				rc1.sms(ims.mine.id_g, 0, "ssdd->1");
				r1++;
				break;
			case 1:
				rc2.sms(ims.mine.id_g, 0, "ssdd->2");
				r2++;
				break;
			case 2:
				rc1.sms(gr, 0, "ssdd->G->1");
				r3++;
				break;
			case 3:
				rc2.sms(gr, 0, "ssdd->G->2");
				r4++;
				break;
			}
		}
		ImSrvTest.waitac(ims, rc1.r, r1);
		ImSrvTest.waitac(ims, rc2.r, r2);
		// Both peers post into one group conversation, so its expected count is r3 + r4.
		ImSrvTest.waitac(ims, gr, r3 + r4);
		while (ims.cmdh.ec() > 0) {
			Thread.sleep(500);
		}
		List<ImDbI.MsgG> gss = ims.Db().listMsgG();
		// Exactly three conversations must exist (rc1, rc2 and the group), each keyed with `a`
		// equal to `id_g`.
		assertEquals(3, gss.size());
		for (ImDbI.MsgG g : gss) {
			assertEquals(g.id_g, g.a);
		}

		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc1.stopw();
		rc2.stopw();
	}

	public void testMsg4() throws Exception {
		this.terr = null;
		this.tcode = 0;

		String tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "testing", "123");
		this.startService(null);
		final ImSrv ims = this.getService();
		ims.doUsrLi(tk);
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		while (ims.cmdh.ec() > 0) {
			Thread.sleep(500);
		}
		
		List<ImDbI.MsgG> mss = ims.Db().listMsgG();
		// `setUp` emptied the store, so the list must have been filled by the `doUsrLi` load
		// above.
		assertFalse(mss.isEmpty());
		ims.doSms(ims.mine.id_g, "abc");
		ims.doSms(mss.get(0).id_g, "abc");
		while (ims.cmdh.ec() > 0) {
			Thread.sleep(500);
		}
		
		// A second `doUsrLi` with the same token must leave the number of conversations unchanged,
		// as asserted after the fixed 3 s sleep.
		ims.doUsrLi(tk);// load again
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		while (ims.cmdh.ec() > 0) {
			Thread.sleep(500);
		}
		Thread.sleep(3000);

		List<ImDbI.MsgG> mss2 = ims.Db().listMsgG();
		assertEquals(mss.size(), mss2.size());

		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
	}
	
	public void testMsg5() throws Exception {
		this.terr = null;
		this.tcode = 0;
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		final UsrLiCBack ulc = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc = new RC(ims.getHost(), ims.getPort());

		rc.li("20", ulc.token);
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		for(int i=0;i<3;i++){
			// Sends the launcher bitmap three times as type 2 content wrapped by `F.create`; the
			// peer must receive 3 messages and 3 records must be stored.
			ims.doSms(rc.r, 2, F.create("file", bm));
		}
		ImSrvTest.waitrc(rc, 3);
		assertEquals(3, rc.rc);
		assertEquals(3, ims.Db().listMsgGs(rc.r).size());
		
		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc.stopw();
	}
	
	public void testMsg6() throws Exception {
		this.terr = null;
		this.tcode = 0;
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		final UsrLiCBack ulc = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc = new RC(ims.getHost(), ims.getPort());

		rc.li("20", ulc.token);

		// send/recv text
		for (int i = 0; i < 10; i++) {
			rc.sms(ims.mine.id_g, 0, "ssdd->" + i);
			// Waiting for message i+1 to be stored before replying interleaves inbound and
			// outbound messages, so the `idx` values checked below must rise strictly.
			ImSrvTest.waitmc(ims, rc.r, i+1);
			ims.doSms(rc.r, "back-->" + i);
		}
		waitmc(ims, rc.r, 10);
		waitrc(rc, 10);
		List<Msg> ms = ims.Db().listMsgS(rc.r);
		for(int i=0;i<ms.size()-1;i++){
			assertTrue("wrong order", ms.get(i).idx < ms.get(i+1).idx);
		}
		
		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc.stopw();
	}
	
	public void testPush1() throws Exception {
		this.terr = null;
		this.tcode = 0;
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		String tk = ImsApp.login("http://203.0.113.57:7700/sso/api/login", "testing", "123");
		Rinfo ri = ImsApp.rinfo("http://203.0.113.57:9903/usr/api/listRinfo", tk, "");
		final UsrLiCBack ulc1 = ImsApp.login2(ims.anmli_api, "", "");
		final UsrLiCBack ulc2 = ImsApp.login2(ims.anmli_api, "", "");
		
		final RC rc1 = new RC(ims.getHost(), ims.getPort());
		final RC rc2 = new RC(ims.getHost(), ims.getPort());

		rc1.li("20", ulc1.token);
		rc2.li("20", ulc2.token);

		for(int i=0;i<3;i++){
			// Three batches of three pushes are sent through the HTTP API: to this user from rc1,
			// to this user from rc2, and with an empty first argument to a list of all three ids.
			ImsApp.doPcm("http://203.0.113.57:9903/usr/api/doPcm", tk, rc1.r, ims.mine.id_g, 1, "PCM-1->"+i);
		}
		for(int i=0;i<3;i++){
			ImsApp.doPcm("http://203.0.113.57:9903/usr/api/doPcm", tk, rc2.r, ims.mine.id_g, 1, "PCM-1->"+i);
		}
		for(int i=0;i<3;i++){
			ImsApp.doPcm("http://203.0.113.57:9903/usr/api/doPcm", tk, "", rc1.r+","+rc2.r+","+ims.mine.id_g, 1, "PCM-2->"+i);
		}
		// Three records are expected in each of the conversations for `ri.r` (from `listRinfo`),
		// rc1 and rc2.
		ImSrvTest.waitac(ims, ri.r, 3);
		ImSrvTest.waitac(ims, rc1.r, 3);
		ImSrvTest.waitac(ims, rc2.r, 3);
		
		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc1.stopw();
		rc2.stopw();
	}
	
	public void testReSms() throws Exception {
		this.terr = null;
		this.tcode = 0;
		this.startService(null);
		final ImSrv ims = this.getService();
		while (ims.mine == null) {
			Thread.sleep(500);
		}
		final UsrLiCBack ulc1 = ImsApp.login2(ims.anmli_api, "", "");
		final RC rc1 = new RC(ims.getHost(), ims.getPort());

		rc1.li("20", ulc1.token);

		BroadcastAssert smb = new BroadcastAssert(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent it) {
				// When ON_SMB fires, the message must already be in `ims.sending` and must carry
				// status 8.
				Assert.assertFalse(ims.sending.isEmpty());
				Assert.assertEquals(8, ((Msg)it.getSerializableExtra("msg")).status);
			}
		});
		BroadcastAssert smp = new BroadcastAssert();
		BroadcastAssert sme = new BroadcastAssert();
		ims.lbm.registerReceiver(smb, new IntentFilter("ON_SMB"));
		ims.lbm.registerReceiver(smp, new IntentFilter("ON_SMP-"+rc1.r));
		ims.lbm.registerReceiver(sme, new IntentFilter("ON_SME"));
		// 1, txt,err
		Msg mg = ims.addMsg(rc1.r, 0, "text");
		// The stored status is set to 32 before `doReSms`, so the resend starts from that status.
		ims.Db().update(mg.i, 32);
		ims.doReSms(mg.i);
		ImSrvTest.waitrc(rc1, 1);
		// `except` on the ON_SMB and ON_SME receivers is given the running number of sends so far
		// (1, 2, 3, 4), while `more(0)` is checked on the per-peer ON_SMP receiver.
		smb.except(1);
		sme.except(1);
		// 2, file
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
		String mid = ims.doSms(rc1.r, 2, F.create("file", bm));
		ImSrvTest.waitrc(rc1, 2);
		smb.except(2);
		smp.more(0);
		sme.except(2);
		// 3, file.json
		ImDbI.MsgG mgg = ims.Db().findByMid(mid);
		// Rebuilds the file info from the stored content of the file message found by the mid
		// `doSms` returned, and resends it as a new type 2 message.
		FInfo info = FInfo.fromJson(new String(mgg.c));
		ims.doReSms(ims.addMsg(rc1.r, 2, info.toJson()).i);
		ImSrvTest.waitrc(rc1, 3);
		smb.except(3);
		smp.more(0);
		sme.except(3);
		
		// 4, file.json(url=null)
		info.setUrl(null);
		ims.doReSms(ims.addMsg(rc1.r, 2, info.toJson()).i);
		ImSrvTest.waitrc(rc1, 4);
		smb.except(4);
		smp.more(0);
		sme.except(4);
		
		ims.lbm.unregisterReceiver(sme);
		ims.lbm.unregisterReceiver(smp);
		ims.lbm.unregisterReceiver(smb);
		
		this.shutdownService();
		while (ims.isRunning()) {
			Thread.sleep(500);
		}
		rc1.stopw();
	}

	public void testSendFile() throws Exception {
		new SendFile(mContext).testMultiSendFile();
	}
	public void testSendClose() throws Exception {
		new SendingClose(mContext).testSendingClose();
	}
	
	/**
	 * Counts ON_SME outcomes while the service's connection is repeatedly closed during a stream
	 * of sends; it uses a plain Context, so it can run outside `ServiceTestCase`.
	 */
	public static class SendingClose {
		public ImSrv ims;
		/**
		 * Updated by the synchronized receiver and read by the test thread, hence `volatile`.
		 */
		private volatile int sc_err_c = 0;
		private volatile int sc_suc_c = 0;
		Context ctx;
		
		public SendingClose(Context ctx) {
			this.ctx = ctx;
		}
		
		public void testSendingClose() throws Exception{
			sc_err_c = 0;
			sc_suc_c = 0;
			ctx.startService(new Intent(ctx, ImSrv.class));
			Thread.sleep(1000);
			while (true) {
				// Waits until the static `ImSrv.SRV` refers to a started instance whose `mine` is
				// set.
				ims = ImSrv.SRV;
				if (ims != null && ims.mine != null) {
					break;
				}
				Thread.sleep(500);
			}
			BroadcastReceiver sme = new BroadcastReceiver() {
				@Override
				public synchronized void onReceive(Context arg0, Intent it) {
					Msg mg = (Msg) it.getSerializableExtra("msg");
					// Only status 32 and status 16 are tallied; any other status is printed and
					// left out, so `sc_suc_c + sc_err_c` would then never reach 200.
					if (mg.status == 32) {
						sc_err_c++;
					} else if (mg.status == 16) {
						sc_suc_c++;
					} else {
						System.err.println("unknow");
					}
				}
			};
			ims.lbm.registerReceiver(sme, new IntentFilter("ON_SME"));
			final UsrLiCBack ulc1 = ImsApp.login2(ims.anmli_api, "", "");
			final RC rc1 = new RC(ims.getHost(), ims.getPort());
			rc1.li("20", ulc1.token);
			rc1.ur();
			ims.sms_err_c = 0;
			ims.sms_suc_c = 0;
			// send async
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < 200; i++) {
							Thread.sleep(50);
							ims.doSms(rc1.r, 0, "xxxx");
						}
					} catch (Exception e) {
					}
				}
			}).start();
			// Every 2 s the service's connection is closed until all 200 sends have reported an
			// outcome.
			while (sc_suc_c + sc_err_c != 200) {
				Thread.sleep(2000);
				ims.getImc().close();
			}
			NetwRWbase base = (NetwRWbase)ims.getImc().getBase();
			while (sc_suc_c + sc_err_c != 200) {
				Assert.assertEquals(base.getWc(), sc_suc_c);
				Thread.sleep(500);
			}

			// The peer must receive exactly the successful sends; for example, with 12 failures
			// `rc1.rc` must reach 188, and after the two extra sends below, 190.
			while (rc1.rc != 200 - sc_err_c) {
				Thread.sleep(500);
			}
			ims.doSms(rc1.r, 0, "xxxx");
			ims.doSms(rc1.r, 0, "xxxx");
			while (rc1.rc != 200 + 2 - sc_err_c) {
				Thread.sleep(500);
			}
			ims.lbm.unregisterReceiver(sme);
			
			ctx.stopService(new Intent(ctx, ImSrv.class));
			while (ims.isRunning()) {
				Thread.sleep(500);
			}
			// At least one send must have succeeded despite the repeated closes.
			Assert.assertTrue(sc_suc_c > 0);

			// Stops and closes the peer client and joins its thread before the next repetition
			// reuses the port.
			rc1.imc.stop();
			rc1.imc.close();
			rc1.thr.join();
			Thread.sleep(1000);
		}
		
		public void testMultiSendingClose() throws Exception{
			// Runs the whole start, send, close and stop cycle eight times in a row against fresh
			// service starts.
			for(int i=0;i<8;i++){
				System.err.println("\n\n\n\n------->"+i);
				testSendingClose();
			}
		}
	}
	
	/**
	 * Sends one file built in the HTTP cache directory and checks the ON_SMB, ON_SFC, ON_SMP and
	 * ON_SME broadcasts for one delivery.
	 */
	public static class SendFile {
		public ImSrv ims;
		Context ctx;

		public SendFile(Context ctx) {
			this.ctx = ctx;
		}
		
		public void testSendFile() throws Exception {
			ctx.startService(new Intent(ctx, ImSrv.class));
			Thread.sleep(1000);
			while (true) {
				ims = ImSrv.SRV;
				if (ims != null && ims.mine != null) {
					break;
				}
				Thread.sleep(500);
			}
			final UsrLiCBack ulc1 = ImsApp.login2(ims.anmli_api, "", "");
			final RC rc1 = new RC(ims.getHost(), ims.getPort());
			rc1.li("20", ulc1.token);
			BroadcastAssert smb = new BroadcastAssert(new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					System.err.println("sending is empty");
					Assert.assertFalse(ims.sending.isEmpty());
				}
			});
			BroadcastAssert smp = new BroadcastAssert();
			BroadcastAssert sme = new BroadcastAssert();
			BroadcastAssert sfc = new BroadcastAssert();
			ims.lbm.registerReceiver(smb, new IntentFilter("ON_SMB"));
			ims.lbm.registerReceiver(smp, new IntentFilter("ON_SMP-"+rc1.r));
			ims.lbm.registerReceiver(sfc, new IntentFilter("ON_SFC-"+rc1.r));
			ims.lbm.registerReceiver(sme, new IntentFilter("ON_SME"));
			HDb db = HDb.loadDb_(ctx);
			File cf = db.newCacheF();
			// Creates the cache file with size argument 1024, then wraps it in an FPis with
			// caching turned off before sending it as type 3.
			FUtil.create(cf.getAbsolutePath(), 1024);
			FPis pis = F.create("file", cf);
			pis.setCached(false);
			ims.doSms(rc1.r, 3, pis);
			// `except(1)` on each receiver is only checked once the peer has received the file.
			ImSrvTest.waitrc(rc1, 1);
			smb.except(1);
			sfc.except(1);
			smp.more(0);
			sme.except(1);

			ims.lbm.unregisterReceiver(sme);
			ims.lbm.unregisterReceiver(smp);
			ims.lbm.unregisterReceiver(smb);
			ims.lbm.unregisterReceiver(sfc);
			
			ctx.stopService(new Intent(ctx, ImSrv.class));
			while (ims.isRunning()) {
				Thread.sleep(500);
			}
			rc1.stopw();
		}
		
		public void testMultiSendFile() throws Exception{
			// Repeats `testSendFile` eight times; each run starts and stops the service itself.
			for(int i=0;i<8;i++){
				System.err.println("MSF--->"+i);
				testSendFile();
			}
		}
	}
}
