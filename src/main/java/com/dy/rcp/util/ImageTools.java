package com.dy.rcp.util;

import android.util.Log;

/**
 * 根据不同位置加载不同的url连接
 */
public class ImageTools {
	
	
	/**
	 * 主页面使用的图片尺寸
	 * 
	 * @param imgurl
	 * @return 
	 */
	public static String HomePageImageSize(String imgurl){
		// The size query is appended as is, so imgurl should carry no query string of its own.
		return imgurl+"?&w=300&h=160";
	}
	/**
	 * 主页面新加入的列表使用图片尺寸
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String TableListImageSize(String imgurl){
		
		return imgurl+"?&w=186&h=105";
		
	}
	
	/**
	 * 我的课程列表上使用图片尺寸
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String MyCourseImageSize(String imgurl){
		
		return imgurl+"?&w=150&h=80";
		
	}	
	/**
	 * 用与课程详情界面头部图片
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String DetailHeaderImageSize(String imgurl){
		
		return imgurl+"?&w=568&h=320";
		
	}
	/**
	 * 所有课程列表上导师图标
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String AllCourseImageSize(String imgurl){
		
		return imgurl+"?&w=40&h=40";
		
	}
	/**
	 * 课程详情简介中导师图标
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String DetailIntroImageSize(String imgurl){
		// Logs the same URL that is returned.
		Log.i("AAAAA", imgurl+"?&w=225&h=150");
		return imgurl+"?&w=225&h=150";
		
	}
	/**
	 * 评论界面中用户头像
	 * 
	 * @param imgurl
	 * @return
	 */
	public static String CommentListImageSize(String imgurl){
		
		return imgurl+"?&w=80&h=80";
		
	}
	/**
	 * 在指定位置插入字符串
	 * 
	 * @param str
	 * @param character
	 * @param index
	 * @return
	 */
	public static String Stringinsert(String str,String character,int index){
		// index must lie in 0..str.length(); Stringinsert("abcd", "-", 2) gives "ab-cd".
		return str.substring(0, index)+character+str.substring(index, str.length());
	}
}
