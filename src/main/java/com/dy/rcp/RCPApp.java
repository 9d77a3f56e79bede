/*
 * Application subclass that sets up process-wide services at start-up. It points the H HTTP helper
 * at the application context, creates the Dysso instance and initializes ImSrv. It then
 * initializes UrlConfig from the manifest meta-data when that can be read. If Dysso already holds
 * user data and a non-empty token, both are copied into AppUserData.mData. It also holds five
 * fragment handler objects through plain getters and setters, and on termination closes the Dysso
 * database before calling the superclass.
 */
package com.dy.rcp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.DefaultUrlPrefix;
import com.dy.imsa.util.UrlConfig;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

public class RCPApp extends BaseApp {

	/**
	 * Each handler slot starts null and stays null until its setter is called, so callers of the
	 * getters must handle null.
	 */
	private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
	private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	private FragmentCourseNote.CourseNoteHandler handler=null;
	private FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler=null;

	@Override
	public void onCreate() {
		super.onCreate();

		// 设定H框架的Context对象
		H.CTX = this;

		// 初始化SSO
		Dysso.createInstance(this);
		// 初始化Im消息服务
		ImSrv.init(this);

		// 读取meta-data失败时不初始化UrlConfig
		DefaultUrlPrefix pfx = getMetaData();
		// A null prefix means the package lookup threw NameNotFoundException; UrlConfig is then
		// left uninitialized rather than fed empty meta-data.
		if (pfx != null) {
			UrlConfig.init(pfx);
		}

		L.info("RCPApp is onCreate ");

		// Both values are copied only as a pair: a missing user-data string or an empty token
		// leaves AppUserData.mData without either key.
		if (Dysso.getUsrDataStr() != null && !TextUtils.isEmpty(Dysso.getToken())) {
			AppUserData.mData.put("user_data", Dysso.getUsrDataStr());
			AppUserData.mData.put("user_token", Dysso.getToken());
		}
	}

	/**
	 * Builds the URL prefix from the <meta-data> entries of this package's manifest, requested
	 * with GET_META_DATA; returns null only when the package name cannot be resolved.
	 */
	private DefaultUrlPrefix getMetaData() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return new DefaultUrlPrefix(appInfo.metaData);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void onTerminate() {
		L.info("RCPApp is onTerminate ");
		// The database is closed before super.onTerminate so no Dysso access happens after the
		// application object is torn down.
		Dysso.closeDb();
		super.onTerminate();
	}

	public FragmentCourseNote.CourseNoteHandler getHandler() {
		return handler;
	}

	public void setHandler(FragmentCourseNote.CourseNoteHandler handler) {
		this.handler = handler;
	}



	public FragmentCDyIndexWeibo.CourseWeiboHandler getWeiboHandler() {
		return weiboHandler;
	}

	public void setWeiboHandler(FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler) {
		this.weiboHandler = weiboHandler;
	}

	public FragmentCDyIndexDiscuss.CourseDiscussHandler getCourseDiscussHandler() {
		return courseDiscussHandler;
	}

	public void setCourseDiscussHandler(FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler) {
		this.courseDiscussHandler = courseDiscussHandler;
	}

	public FragmentCDyIndexAsk.CourseAskHandler getCourseAskHandler() {
		return courseAskHandler;
	}

	public void setCourseAskHandler(FragmentCDyIndexAsk.CourseAskHandler courseAskHandler) {
		this.courseAskHandler = courseAskHandler;
	}

	public FragmentVPCommunication.CourseDiscussOneHandler getCourseDiscussOneHandler() {
		return courseDiscussOneHandler;
	}

	public void setCourseDiscussOneHandler(FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler) {
		this.courseDiscussOneHandler = courseDiscussOneHandler;
	}
}
