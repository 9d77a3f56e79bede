/*
 * Holds one grid entry's identifiers, flags and a list of string maps, and carries them between
 * screens through Parcel. The fields are plain storage: setters and the creator assign them with
 * no checks or defaults. writeToParcel and CREATOR must handle the fields in the same sequence,
 * which is nine strings followed by the list.
 */
package com.talrolix.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemData implements Parcelable {
	private ArrayList<HashMap<String, String>> payList;

	public ArrayList<HashMap<String, String>> getPayList() {
		return payList;
	}

	public void setPayList(ArrayList<HashMap<String, String>> payList) {
		this.payList = payList;
	}

	private String gridId;
	private String gridName; 
	private String allowAdd;
	private String webPath;
	private String schoolId;
	private String stuId;
	private String classId;
	private String role;
	private String areaId;
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getGridId() {
		return gridId;
	}
	public void setGridId(String gridId) {
		this.gridId = gridId;
	}
	public String getGridName() {
		return gridName;
	}
	public void setGridName(String gridName) {
		this.gridName = gridName;
	}
	public String getAllowAdd() {
		return allowAdd;
	}
	public void setAllowAdd(String allowAdd) {
		this.allowAdd = allowAdd;
	}
	public String getWebPath() {
		return webPath;
	}
	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}
	public String getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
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
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gridId);
		dest.writeString(gridName);
		dest.writeString(allowAdd);
		dest.writeString(webPath);
		dest.writeString(schoolId);
		dest.writeString(stuId);
		dest.writeString(classId);
		dest.writeString(role);
		dest.writeString(areaId);
		// The list is written last, after areaId, so createFromParcel must read it last as well.
		dest.writeList(payList);//添加序列化payList
	}

	public static final Parcelable.Creator<ItemData> CREATOR = new Creator<ItemData>() {
		@Override
		public ItemData createFromParcel(Parcel source) {
			ItemData itemData=new ItemData();
			// Each read mirrors the write at the same position in writeToParcel, so adding or
			// reordering a field on only one side shifts every later value.
			itemData.gridId=source.readString();
			itemData.gridName=source.readString();
			itemData.allowAdd=source.readString();
			itemData.webPath=source.readString();
			itemData.schoolId=source.readString();
			itemData.stuId=source.readString();
			itemData.classId=source.readString();
			itemData.role=source.readString();
			itemData.areaId=source.readString();
			// The class loader only has to resolve framework types, since each element is a
			// HashMap of Strings; a list written as null comes back as null.
			itemData.payList = source.readArrayList(List.class.getClassLoader());
			return itemData;
		}

		@Override
		public ItemData[] newArray(int size) {
			return new ItemData[size];
		}
	};
}
