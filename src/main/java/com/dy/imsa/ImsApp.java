/*
 * Application subclass that publishes itself as the static IMS instance and as the HTTP helper's
 * context, and offers blocking calls for login, room info, chat-group creation and the pcm
 * request. Each call runs a SyncH request whose callback stores either the response or the error
 * into Obj holders. After the request returns, a stored error is rethrown as a RuntimeException,
 * and so is a nonzero response code, carrying the server message. The static methods depend on
 * onCreate having set IMS and H.CTX first.
 */
package com.dy.imsa;

import android.content.Intent;

import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.cb.UsrLiCBack;

import java.util.List;
import java.util.Map;

import org.cny.awf.base.BaseApp;
import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.Obj;
import org.cny.awf.net.http.SyncH;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.util.Util;

public class ImsApp extends BaseApp 
{
	public static ImsApp IMS;

	public static final String	sso			= "http://192.168.2.57:7700/sso/api/login";
	public static final String	rinfo		= "http://192.168.2.57:9903/usr/api/listRinfo";
	public static final String	addg		= "http://192.168.2.57:9801/usr/add-chat-grp";
	public static final String	pcm			= "http://192.168.2.57:9903/usr/api/doPcm";


	@Override
	public void onCreate()
	{
		// Both statics are set before super.onCreate, so anything BaseApp's startup does already
		// sees them.
		H.CTX = this;
		IMS = this;
		super.onCreate();
	}

	public static void startIms()
	{
		// Uses the IMS instance, so it must not be called before onCreate has run.
		IMS.startService(new Intent(IMS, ImSrv.class));
	}
	public static String login(String url, String usr, String pwd)
	{
		// Obj holders let the anonymous callback hand back results, because it may only capture
		// final locals.
		final Obj<CRes<Map<String, Object>>> val = new Obj<>();
		final Obj<Throwable> terr = new Obj<>();

		SyncH.doPost(url, Args.A("usr", usr).A("pwd", pwd), new CRes.HResMapCallback()
		{
			@Override
			public void onSuccess(CBase c, HResp res, CRes<Map<String, Object>> data) throws Exception
			{
				val.val = data;
			}

			@Override
			public void onError(CBase c, CRes<Map<String, Object>> cache, Throwable err) throws Exception
			{
				terr.val = err;
			}
		});

		// A transport error is checked before the response code, so on a failed request the
		// Throwable is what gets thrown.
		if (terr.val != null)
		{
			throw new RuntimeException(terr.val);
		}

		if (val.val.code != 0)
		{
			throw new RuntimeException(val.val.msg);
		}

		// The token comes from the response's data map. A success with code 0 returns it as a
		// string.
		return ((Map) val.val.data).get("token").toString();
	}

	public static UsrLiCBack login2(String url, String usr, String pwd)
	{
		// The callback object itself keeps the error, code, message and parsed data, and it is
		// returned whole once both checks pass.
		UsrLiCBack cb = new UsrLiCBack();

		SyncH.doPost(url, Args.A("usr", usr).A("pwd", pwd), cb);

		if (cb.err != null)
		{
			throw new RuntimeException(cb.err);
		}

		if (cb.code != 0)
		{
			throw new RuntimeException(cb.msg);
		}

		return cb;
	}

	public static Rinfo rinfo(String url, String token, String r)
	{
		final Obj<CRes<List<Rinfo>>> val = new Obj<>();
		final Obj<Throwable> terr = new Obj<>();
		Args.V args ;
		// A non-empty token asks for the caller's own info with self=1. Otherwise the r argument
		// is sent as tr; for example, token "" with r "x" sends only tr=x.
		if (Util.isNoEmpty(token))
		{
			args = Args.A("self", "1").A("token", token);
		}
		else
		{
			args = Args.A("tr", r);
		}
		SyncH.doGet(url, args, new CRes.HResCallbackL<Rinfo>(Rinfo.class)
		{
			@Override
			public void onError(CBase c, CRes<List<Rinfo>> cache, Throwable err) throws Exception
			{
				terr.val = err;
			}

			@Override
			public void onSuccess(CBase c, HResp res, CRes<List<Rinfo>> data) throws Exception
			{
				val.val = data;
			}

		});

		if (terr.val != null)
		{
			throw new RuntimeException(terr.val);
		}

		if (val.val.code != 0)
		{
			// This call reports the response's dmsg field rather than msg.
			throw new RuntimeException(val.val.dmsg);
		}

		// A null or empty list yields null. Otherwise only the first Rinfo is returned and any
		// further entries are dropped.
		if (val.val.data == null || val.val.data.isEmpty())
		{
			return null;
		}
		return val.val.data.get(0);
	}

	public static String addChatGrp(String url, String token, String uids)
	{
		final Obj<CRes<String>> val = new Obj<>();
		final Obj<Throwable> terr = new Obj<>();

		// The m and type parameters are fixed at "C" and "USR_GRP"; only the token and the uids
		// string vary.
		SyncH.doGet(url, Args.A("token", token).A("m", "C").A("uids", uids).A("type", "USR_GRP"), new CRes.HResStrCallback()
		{
			@Override
			public void onError(CBase c, CRes<String> cache, Throwable err) throws Exception
			{
				terr.val = err;
			}

			@Override
			public void onSuccess(CBase c, HResp res, CRes<String> data) throws Exception
			{
				val.val = data;
			}
		});

		if (terr.val != null)
		{
			throw new RuntimeException(terr.val);
		}

		if (val.val.code != 0)
		{
			throw new RuntimeException(val.val.msg);
		}

		return val.val.data;
	}

	/**
	 * Nothing is returned, so success is signalled only by returning without throwing.
	 */
	public static void doPcm(String url, final String token, final String s, final String r, final int t, final String c)
	{
		final Obj<CRes<String>> val = new Obj<>();
		final Obj<Throwable> terr = new Obj<>();
		SyncH.doGet(url, Args.A("token", token).A("m", "C").A("r", r).A("s", s).A("t", t).A("c", c), new CRes.HResStrCallback()
		{
			@Override
			public void onError(CBase c, CRes<String> cache, Throwable err) throws Exception
			{
				terr.val = err;
			}

			@Override
			public void onSuccess(CBase c, HResp res, CRes<String> data) throws Exception
			{
				val.val = data;
			}
		});

		if (terr.val != null)
		{
			throw new RuntimeException(terr.val);
		}

		if (val.val.code != 0)
		{
			throw new RuntimeException(val.val.msg);
		}
	}
}
