/*
 * Carries a profile of school, student, class and role identifiers, several names, a password, a
 * version string and two lists of string maps between components through Parcel. Some fields are
 * declared after their accessors, but all are plain storage with no checks. The parcel layout is
 * fixed: strings from schoolName through password, then gridList, then version, and finally
 * userInfos. createFromParcel reads them back in exactly that order.
 */
package com.talrolix.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParentDate implements Parcelable {
	private String schoolId;
	private String schoolName;
	private String stuId;
	private String classId;
	private String role;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<HashMap<String, String>> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(ArrayList<HashMap<String, String>> userInfos) {
		this.userInfos = userInfos;
	}

	public ArrayList<HashMap<String, String>> getGridList() {
		return gridList;
	}

	public void setGridList(ArrayList<HashMap<String, String>> gridList) {
		this.gridList = gridList;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getMainName() {
		return mainName;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getEdb_name() {
		return edb_name;
	}

	public void setEdb_name(String edb_name) {
		this.edb_name = edb_name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String mainName;
	private String area_id;
	private String edb_name;
	private String userName;
	private String password;
	private String version;
	/**
	 * Both lists hold maps from string keys to string values; which keys they contain is decided
	 * by whoever fills them.
	 */
	private ArrayList<HashMap<String, String>> gridList;
	private ArrayList<HashMap<String, String>> userInfos;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// schoolName is written before schoolId, the reverse of the declaration order, and the
		// reader follows the same order, so both sides must change together.
		dest.writeString(schoolName);
		dest.writeString(schoolId);
		dest.writeString(stuId);
		dest.writeString(classId);
		dest.writeString(role);
		dest.writeString(mainName);
		dest.writeString(area_id);
		dest.writeString(edb_name);
		dest.writeString(userName);
		dest.writeString(password);
		// gridList sits between password and version in the stream rather than next to userInfos;
		// moving it on one side only would make version read list data.
		dest.writeList(gridList);
		dest.writeString(version);
		dest.writeList(userInfos);
	}

	public static final Parcelable.Creator<ParentDate> CREATOR = new Creator<ParentDate>() {
		@Override
		public ParentDate createFromParcel(Parcel source) {
			// The local is named itemData but builds a ParentDate, and each read matches the write
			// at the same position in writeToParcel.
			ParentDate itemData = new ParentDate();
			itemData.schoolName = source.readString();
			itemData.schoolId = source.readString();
			itemData.stuId = source.readString();
			itemData.classId = source.readString();
			itemData.role = source.readString();
			itemData.mainName = source.readString();
			itemData.area_id = source.readString();
			itemData.edb_name = source.readString();
			itemData.userName = source.readString();
			itemData.password = source.readString();
			// A list written as null by writeList is read back as null, so callers of getGridList
			// and getUserInfos must allow for null.
			itemData.gridList = source.readArrayList(List.class
					.getClassLoader());
			itemData.version = source.readString();
			itemData.userInfos = source.readArrayList(List.class
					.getClassLoader());
			return itemData;
		}

		@Override
		public ParentDate[] newArray(int size) {
			return new ParentDate[size];
		}
	};


}
