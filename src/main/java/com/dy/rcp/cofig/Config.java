/*
 * Builds request URLs for the course, discussion, question-bank and group services by
 * concatenating query strings onto base addresses. The base addresses come from the manifest
 * meta-data keys rcp, dms, ebs, fs and SRV-I, read through the H.CTX context, and only the rcp
 * address is cached, in Srv_Address. When a key is missing or the lookup fails, a toast asks for
 * the server address to be configured and an empty base is used, so the returned URL is relative.
 * Several builders end with a parameter name such as "id=" and expect the caller to append the
 * value. Authenticated builders either take the token as an argument or read Dysso.getToken() when
 * called.
 */
package com.dy.rcp.cofig;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dy.rcp.util.Tools;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

public class Config {

	/** 搜索该门课程URL */
	public static String getSearchClassURL(int pn, String filter) {

		// Example: pn=2 and filter=java give
		// ...get-course-list?param={"pa":{"pn":2,"ps":10},"filter":"java"}. The page size is fixed
		// at 10, and filter goes verbatim inside a JSON string, so a quote in it ends the string
		// early.
		return getSrvAddr()
				+ "get-course-list?param={\"pa\":{\"pn\":"
				+ pn
				+ ",\"ps\":10},\"filter\":\"" + filter + "\"}";
	}

	/** 获取我的学习轨迹. */
	public static String getTimeLineURL() {

		// Returns a prefix ending in cid= for the caller to complete with the course id; it asks
		// for page 1 with up to 1000 entries.
		return getSrvAddr() + "usr/student-time-line?pageNo=1&pageSize=1000&cid=";
	}

	/** 获取我的学习轨迹汇总. */
	public static String getLearnTraceURL() {

		return getSrvAddr() + "usr/student-study-progress?cid=";
	}

	/** 课程简介 */
	public static String getCourseIntroduceURL() {

		return getSrvAddr() + "get-course-intro?id=";
	}

	/** 课程列表信息 */
	public static String getCourseMainListURL() {

		return getSrvAddr() + "index-course-list";
	}

	/** 课程详细信息 */
	public static String getCourseDetailURL() {

		return getSrvAddr() + "get-course?id=";
	}

	/** 我的课程 */
	public static String getCourseMineURL(String token, int pageNum,
			int pageSize) {

		// Example: token t, page 1 and size 20 yield
		// ...usr/get-purchased-course?token=t&param={"pa":{"pn":1,"ps":20},"filter":"","order":""}&courseType=*,
		// with empty filter and order.
		return getSrvAddr() + "usr/get-purchased-course?token=" + token
				+ "&param={\"pa\":{\"pn\":" + pageNum + ",\"ps\":" + pageSize
				+ "},\"filter\":\"\",\"order\":\"\"}&courseType=*";
	}

    /** 课程学习地址 */
    public static String getCourseContentStudyURL() {

        return getSrvAddr() + "courseContent.html?cid=";
    }

    /** 课程目录地址 */
    public static String getCourseDirectoryURL() {
        return getSrvAddr() + "get-section?courseId=";
    }

	/** 加入学习 */
	public static String getJoinCourseDirectoryURL() {

		return getSrvAddr() + "usr/purchase-course?id=";
	}

	/** 获取全部课程介绍 */
	public static String getAllCourseURL() {

		return getSrvAddr() + "mobile/json/all_course.json";
	}

	/** 菜单 */
	public static String getMenuURL() {

        return getSrvAddr() + "mobile/json/menu.json";
	}

    /** 课程信息 */
    public static String getCourseInfoURL() {
        return getSrvAddr() + "get-course-list?param=";
    }

    /** 课程点评 */
    public static String getCourseReviewsURL() {
        return getSrvAddr() + "get-tqe?courseId=";
    }

    /** 课程讨论 */
	public static String getDiscussURL(String searchKey, String token) {
		// searchKey and token are appended unencoded, so they must already be URL-safe.
		String URL = getDMSSrvAddr()
				+ "listTopic?topic=DISCUSS&type=DETAIL&commenets=5&pageNo=1"
				+ "&pageSize=10&searchKey=" + searchKey + "&m=C&token="+token;
		return URL;
	}
	
	/** 课程讨论详情 */
	public static String getDiscussDetailURL(int tid, String token,int pageNum, String order) {
		String URL = getDMSSrvAddr()
				+ "listComment?&order="+order+"&topicId=" + tid
				+ "&type=LIST&pageNo="+pageNum+"&pageSize=10&m=C&token="
				+ token;
		return URL;
	}

    /** 学习动态 */
    public static String getTrendURL(int courseId, String token) {
        String URL = getDMSSrvAddr()
                + "listTopic?type=LIST&commenets=5&pageNo=1&pageSize=4"
                + "&searchKey=" + courseId + "&topic=DISCUSS,QUESTION,NOTE&token="+token;
        return URL;
    }

	/** 评论发布 */
	public static String getCommentPublishURL(int tid, String msg, int pid, String type, String token) {
        // msg is URL-encoded here, so callers pass the plain text.
        String URL = getDMSSrvAddr() + "usr/addComment?topicId=" + tid
                + "&msg=" + Uri.encode(msg) + "&pid="+pid
                + "&type="+type+"&token="+token+"&m=C";
		return URL;
	}

    /** 评论详情 */
    public static String getCommentInDetailURL(int topicId, String token, int tid) {
        // The tid argument is sent as commentId while topicId selects the topic; order is fixed
        // ascending with 12 per page.
        String URL = getDMSSrvAddr() + "listComment?topicId=" + topicId
                + "&type=DETAIL&pageNo=1&pageSize=12&order=asc&m=C&token="+token+"&commentId="+tid;
        return URL;
    }

    /** 获取学习动态列表 */
    public static String getCDynamicReqURL(String topic, String type, int pageNo, int pageSize,int courseId) {
        // Unlike the builders that take a token argument, this one reads Dysso.getToken() at call
        // time, so the URL carries whatever token Dysso holds at that moment.
        String URL = getDMSSrvAddr() + "listTopic?"
                + "&topic=" + topic
                + "&type=" + type
                + "&commenets=5&pageNo=" + pageNo
                + "&pageSize=" + pageSize
                + "&searchKey=" + courseId
                + "&token=" + Dysso.getToken();
        return URL;
    }

    /** 问答 */
    public static String getAddCDynamicASKURL(){
        String URL=getDMSSrvAddr()+"usr/addTopic?";
        return URL;
    }

    /** 顶和踩 */
    public static String UpAndDownURL(int tid, String op, String type,String token){
        // op and type are appended unencoded next to tid.
        String URL = getDMSSrvAddr() + "usr/op?tid="+tid
                        +"&op="+op +"&type="+type+"&token="+token+"&m=C";
        return URL;
    }

    /** 提交评论 */
    public static String submitCommentSrv(){
        // Built on the rcp address rather than the dms address used by the other comment calls,
        // with pid=0 and type=COMMENT fixed; the comment content is not part of this URL.
        return getSrvAddr()+"usr/addComment?&pid=0&type=COMMENT&m=C&token="
                +Dysso.getToken();
    }

    /** 评论列表 */
    public static String listCommentSrv(int cid, int pageNo,int score){
        String str=getDMSSrvAddr()
                +"listComment?&order=desc&type=LIST&pageNo="
                +pageNo+"&pageSize=10&topicId="
                +cid;
        // A score of 0 or less lists all comments; for example, score 4 adds
        // &attrKey=SCORE&attrValue=4 to restrict the list by that attribute.
        if(score > 0){
            str += "&attrKey=SCORE&attrValue="+score;
        }
        return str;
    }

    /** 通过课程ID获取主题ID */
    public static String GetTopicId(int cid){
        // Searches COMMENT topics with the course id as searchKey, using the current Dysso token.
        return getDMSSrvAddr()
                +"listTopic?&topic=COMMENT&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey="
                +cid
                +"&m=C&token="+Dysso.getToken();
    }

    /** 评论回复列表 */
    public static String CommentReplayList(int commentId,int topicId){
        // The trailing time parameter makes each call return a different URL, even for the same
        // commentId and topicId.
        return getDMSSrvAddr()
                +"listComment?&commentId="
                +commentId
                +"&pageNo=1&pageSize=10&type=DETAIL&topicId="
                +topicId
                +"&m=C&token="+Dysso.getToken()+"&time="+System.currentTimeMillis();
    }

    /** 学习进度 */
    public static String getStudentProgress(int cid,int userId, String token){
        String URL=getSrvAddr()+"usr/study-progress?cid="+cid+"&userId="+userId+"&m=C&token="+token;
        return URL;
    }

    /** 组件题目 */
    public static String getQBTitleURL(){
        // The question-bank list uses the ebs address, while the paper list below uses the rcp
        // address.
        return getSrcQBAddr()+"auth/list-bank-question?bankId=";
    }

    /** 组件试卷 */
    public static String getQBTestURL(){
        return getSrvAddr()+"auth/bank/list-bank-paper?cid=";
    }

    /** 地址本 */
    public static String getAddressListURL(){
        return getSrvAddr()+"usr/org/get-contacts";
    }

    /** 学习群 */
    public static String getStudyGroupURL(){
        return getSRVIAddr()+"get-usr-info";
    }

    /** 组件服务器地址 */
    public static String getSrcQBAddr() {
        // Reads the ebs key on every call without caching; any failure, including an absent
        // meta-data bundle, leaves msg empty.
        String msg = "";
        try {
            ApplicationInfo appInfo = H.CTX
                    .getPackageManager()
                    .getApplicationInfo(H.CTX.getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString("ebs");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both null and empty values show the toast and yield "", so callers get a relative URL
        // rather than null.
        if (msg == null || "".equals(msg)) {
            Tools.showToast(H.CTX, "请配置服务器地址");
            msg = "";
        }

        return msg;
    }

    /**
     * Cache for the rcp base address; because it is public, assigning any string longer than one
     * character makes getSrvAddr skip the meta-data lookup.
     */
    public static String Srv_Address = "";

	/** 获取服务器地址 */
	public static String getSrvAddr() {

        // A cached value is reused only when it is longer than one character, so an empty or
        // one-character address is looked up again on each call.
        if (Srv_Address.length() > 1)
            return Srv_Address;

		String msg = "";
		try {
			// H.CTX must already hold a Context, since the lookup asks its package manager for
			// this application's meta-data.
			ApplicationInfo appInfo = H.CTX
					.getPackageManager()
					.getApplicationInfo(H.CTX.getPackageName(),
							PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("rcp");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The failure is not cached: returning before the assignment below leaves Srv_Address
		// empty, so the next call retries the lookup.
		if (msg == null || "".equals(msg)) {
			Tools.showToast(H.CTX, "请配置服务器地址");
			return "";
		}

        Srv_Address = msg;
        return Srv_Address;
    }

    /** 获取动态服务器地址 */
    public static String getDMSSrvAddr() {

        // Unlike getSrvAddr, the dms address is read on every call, so each call with a missing
        // key shows the toast again.
        String msg = "";
        try {
            ApplicationInfo appInfo = H.CTX
                    .getPackageManager()
                    .getApplicationInfo(H.CTX.getPackageName(),
                            PackageManager.GET_META_DATA);
            msg = appInfo.metaData.getString("dms");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msg == null || "".equals(msg)) {
            Tools.showToast(H.CTX, "请配置服务器地址");
            msg = "";
        }

        return msg;
    }

    /** 获取文件服务器地址 */
    public static String getFSSrvAddr() {
        String msg = "";
        try {
            ApplicationInfo appInfo = H.CTX
                    .getPackageManager()
                    .getApplicationInfo(H.CTX.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The fs key follows the same uncached lookup and empty fallback.
            msg = appInfo.metaData.getString("fs");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msg == null || "".equals(msg)) {
            Tools.showToast(H.CTX, "请配置文件服务器地址");
            msg = "";
        }

        return msg;
    }

    /** 获取群聊服务器地址 */
    public static String getSRVIAddr() {
        String msg = "";
        try {
            ApplicationInfo appInfo = H.CTX
                    .getPackageManager()
                    .getApplicationInfo(H.CTX.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The SRV-I key is looked up the same way and feeds getStudyGroupURL.
            msg = appInfo.metaData.getString("SRV-I");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (msg == null || "".equals(msg)) {
            Tools.showToast(H.CTX, "请配置文件服务器地址");
            msg = "";
        }

        return msg;
    }
}
