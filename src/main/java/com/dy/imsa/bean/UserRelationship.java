/*
 * Links a user to a course by course id and name together with a relation string, and can be
 * serialized. getGuideRel filters a list down to the entries whose relation equals the
 * PURCHASED-GUIDE constant.
 */
package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserRelationship  implements Serializable {
	
	private static final long serialVersionUID = 7115931573331269212L;

	private static final String REL_GUIDE = "PURCHASED-GUIDE";
	
	//课程ID
	private String cid;
	//课程名字
	private String cname;
	//关系
	private String rel;
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getRel() {
		return rel;
	}
	public void setRel(String rel) {
		this.rel = rel;
	}
	
	/**
	 * Exact, case-sensitive match; a null rel gives false.
	 */
	public boolean isGuideRel(){
		return REL_GUIDE.equals(this.rel)?true:false;
	}
	
	/**
	 * Null or empty input returns null rather than an empty list, while a non-empty input with no
	 * guide entries returns an empty list. The matching elements are the same objects, not copies,
	 * and a null element throws.
	 */
	public static ArrayList<UserRelationship> getGuideRel(List<UserRelationship> userRelationships){
		ArrayList<UserRelationship> result;
		if(userRelationships == null || userRelationships.size() == 0){
			result = null;
		}else{
			result = new ArrayList<UserRelationship>();
			for(UserRelationship ur : userRelationships){
				if(ur.isGuideRel()){
					result.add(ur);
				}
			}
		}
		
		return result;
	}
}
