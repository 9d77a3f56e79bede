/*
 * Models a directory response: code and msg, plus data holding purchase state, price, status and a
 * tree of items whose childItems nest further DirectoryItems.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

public class CourseDirectory {

	public int code;
	public String msg;
	public DirectoryData data;
	
	/**
	 * Static nested, so it can be created without an outer CourseDirectory.
	 */
	public static class DirectoryData{
		public boolean isbuy=false;
		public int cid;
		public int price;
		public String status;
		/**
		 * Starts as an empty list. By contrast, childItems and the three tag lists in each item
		 * have no initializer and stay null until they are assigned.
		 */
		public List<DirectoryItem> items = new ArrayList<DirectoryItem>();
	}
	
	public static class DirectoryItem{
		public String name;
		public String content;
		public String extra;
		public String time;
		public String status;
		public int price;
		public int pid;
		public int tid;
		public List<DirectoryItem> childItems;
		public List<String> refTag;
		public List<String> nextTag;
		public List<String> preTag;
		public boolean hasPurchased;
	}
}
