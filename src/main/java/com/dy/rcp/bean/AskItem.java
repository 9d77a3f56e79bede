/*
 * Holds one course or class offer with its description, start time, price, teacher names and ids,
 * and purchase state. Only hasPurchased and look_all_decribe have setters, so every other value
 * stays as first filled in.
 */
package com.dy.rcp.bean;

public class AskItem {
	private String name;					/*课程名字*/
	private String description;				/*描述*/
	private String time;					/*开课时间*/
	private float price;					/*价格*/
	private int type;						/*类型：0：课程 1：班级*/
	private String[] timeGroup;
	private String[] teacherName;			/*老师姓名组*/
	private int[]	 teacher;				/*老师id组*/
	private int useLimit;
	
	private boolean hasPurchased;			/*是否已经解锁*/
	/**
	 * Starts true, and no method in this class changes it, so isChecked reports true unless the
	 * field is written from outside these accessors.
	 */
	private boolean checked = true;
	/**
	 * Starts false; setLook_all_decribe is the only method here that changes it.
	 */
	private boolean look_all_decribe = false;
	
	public int[] getTeacher() {
		return teacher;
	}
	public boolean isHasPurchased() {
		return hasPurchased;
	}
	public void setHasPurchased(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
	}
	public boolean isLook_all_decribe() {
		return look_all_decribe;
	}
	public void setLook_all_decribe(boolean look_all_decribe) {
		this.look_all_decribe = look_all_decribe;
	}
	public String getName() {
		return name;
	}
	public float getPrice() {
		return price;
	}
	public String getDescription() {
		return description;
	}
	public String getTime() {
		return time;
	}
	public int getType() {
		return type;
	}
	public boolean isChecked() {
		return checked;
	}
	public int getUseLimit() {
		return useLimit;
	}
	public String[] getTeacherName() {
		return teacherName;
	}
	public String[] getTimeGroup() {
		return timeGroup;
	}
}
