/*
 * Builds the exam service URLs by joining a server address, a path and query values. The query
 * values are read from Paper's static fields at call time, so those must be set first.
 */
package com.dy.ebssdk.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigForQP {
	
	private static Logger logger = LoggerFactory.getLogger(ConfigForQP.class);

	public static String Srv_Address = "";
	
	// 提交考生答案
	public static String subAnswer() {
		return getSrvAddr() + "usr/submit-answer";
	}

	// 请求开始答题
	public static String getAidUrl() {
		String url = getSrvAddr() + "usr/begin-answer?&bankId="+Paper.bankId+"&p2bId="+Paper.p2bId+"&pId="+Paper.paperId+"&token=";
		// 日志中不输出token
		logger.info(url);
		return url + Dysso.getToken();
	}

	// 请求考生试卷
	public static String GetPaperUrl() {
		String url = getSrvAddr() + "usr/get-paper?&id=" + Paper.paperId+"&bankId="+Paper.bankId+ "&m=C&token=";
		
		// As in getAidUrl, the token is appended only after the URL has been logged.
		logger.info(url);
		return url + Dysso.getToken();
	}

	// 请求答案解析接口
	public static String getExplainUrl() {
		String url = getSrvAddr() + "usr/chk-analyze?&aId=" + Paper.ansId + "&m=C&token=";
		logger.info(url);
		return url + Dysso.getToken();
	}
	
	public static String getSrvAddr() {
		 String SrvAddr = "";
		 // A value of one character or less counts as unset, so the metadata is read again on each
		 // call.
		 if (Srv_Address.length() > 1) {
			 SrvAddr = Srv_Address;
		 } else {
			 try {
				 ApplicationInfo appInfo = H.CTX.getPackageManager()
						 .getApplicationInfo(H.CTX.getPackageName(),
								 PackageManager.GET_META_DATA);
				 SrvAddr = appInfo.metaData.getString("ebs");
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 // A missing metadata bundle throws and is caught above, leaving SrvAddr empty. A
			 // toast then asks for a server address and "" is returned, so callers build bare
			 // paths like "usr/submit-answer".
			 if (SrvAddr != null && !"".equals(SrvAddr)) {
				 Srv_Address = SrvAddr;
			 } else {
				 Tools.showToast(H.CTX, "请配置服务器地址");
				 SrvAddr = "";
			 }
		 }
		 return SrvAddr;
	 }

}
