/*
 * Gson beans for the student-profile data, plus static helpers that choose a chart scale and
 * format times. getMaxTimeType turns the largest study time into an index into the parallel arrays
 * MAX_Y, UNIT_S and UNIT. getFormatTime, getTotalTimeValueByType and
 * StudyProgressChartItem.getFormatStudyTime all read those arrays with that same index, so axis
 * labels, the axis maximum and plotted values share one unit. The formatTime helpers re-render
 * "yyyy-MM-dd HH:mm:ss" strings for the nested beans' getFormatTime methods, and return the raw
 * string when it cannot be parsed.
 */
package com.dy.imsa.bean;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Beans of the guide/help student-profile data (Gson). Times are "yyyy-MM-dd HH:mm:ss", study times
 * seconds.
 */
public class StudyInfo {

	/** Chart scales by time type: 0 is minutes up to 60, 1..3 hours up to 4, 12 and 24. */
	private static final float[] MAX_Y = { 60, 4, 12, 24 };
	/**
	 * Seconds per display unit, at the same index as MAX_Y and UNIT: type 0 divides by 60 to get
	 * minutes, and types 1 to 3 divide by 3600 to get hours.
	 */
	private static final float[] UNIT_S = { 60, 3600, 3600, 3600 };
	/**
	 * Unit suffix for labels, at the same index as MAX_Y.
	 */
	private static final String[] UNIT = { "分钟", "小时", "小时", "小时" };

	/**
	 * The smallest scale that holds the largest study time of the items.
	 */
	public static int getMaxTimeType(List<StudyProgressChartItem> items) {
		// Starting at 0 means an empty list, or only non-positive times, yields type 0.
		long max = 0;
		for (StudyProgressChartItem it : items) {
			max = Math.max(max, it.studyTime);
		}
		int type = 0;
		// Example: a maximum of 7200 s exceeds type 0's 60*60 = 3600, but not type 1's 4*3600 =
		// 14400, so the result is 1. The length bound stops at type 3 even above 24 hours.
		while (type < MAX_Y.length - 1 && max > MAX_Y[type] * UNIT_S[type]) {
			type++;
		}
		return type;
	}

	/**
	 * Y-axis label of tick 1..4 (a quarter of the scale each).
	 */
	public static String getFormatTime(int tick, int type) {
		// Example: tick 2 with type 1 gives 4*2/4 = 2 and "2小时"; tick 1 with type 0 gives 60/4 =
		// 15 and "15分钟". The max(type, 0) lets type -1 use index 0.
		return Math.round(getTotalTimeValueByType(type) * tick / 4) + UNIT[Math.max(type, 0)];
	}

	/**
	 * The chart's maximum Y value; type -1 (no data) uses the smallest scale.
	 */
	public static float getTotalTimeValueByType(int type) {
		return MAX_Y[Math.max(type, 0)];
	}

	@SuppressLint("SimpleDateFormat")
	static String formatTime(String time, String pattern) {
		try {
			// A new formatter is made on each call, since SimpleDateFormat is not thread-safe. Any
			// exception, such as from an unparseable or null input, returns the input unchanged.
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Minute-precision output, used by the trend, comment, search and browse records.
	 */
	static String formatTime(String time) {
		return formatTime(time, "yyyy-MM-dd HH:mm");
	}

	public static class UserInfo {
		private String usr;
		private String userSex;
		private String userAge;
		private String userAddr;
		private List<UserInfoAttr> attrs;

		public String getUsr() {
			return usr;
		}

		public String getUserSex() {
			return userSex;
		}

		public String getUserAge() {
			return userAge;
		}

		public String getUserAddr() {
			return userAddr;
		}

		public List<UserInfoAttr> getAttrs() {
			return attrs;
		}

		public static class UserInfoAttr extends SsoDataUsrAttrs {
		}
	}

	public static class StudyProgress {
		private int finishSectionCount;
		private int totalSectionCount;
		/**
		 * Kept as the string the server sends; it is not converted.
		 */
		private String costStudyTime;

		public int getFinishSectionCount() {
			return finishSectionCount;
		}

		public int getTotalSectionCount() {
			return totalSectionCount;
		}

		public String getCostStudyTime() {
			return costStudyTime;
		}
	}

	public static class StudyProgressChartItem {
		private String time;
		/**
		 * Seconds; getMaxTimeType scans this field to choose the scale.
		 */
		private long studyTime;

		public String getFormatTime() {
			// Short month-day label for the chart's X axis.
			return formatTime(time, "MM-dd");
		}

		public float getFormatStudyTime(int type) {
			// Float division, because UNIT_S is float. Example: 5400 s gives 1.5 with type 1 and
			// 90 with type 0.
			return studyTime / UNIT_S[Math.max(type, 0)];
		}
	}

	public static class StudyTrends {
		private List<StudyTrend> list;

		public List<StudyTrend> getList() {
			return list;
		}

		public static class StudyTrend {
			private String uName;
			private String type;
			private String time;
			private Ext ext;

			public String getuName() {
				return uName;
			}

			public String getType() {
				return type;
			}

			public Ext getExt() {
				return ext;
			}

			public String getFormatTime() {
				return formatTime(time);
			}

			public static class Ext {
				/**
				 * Gson maps by field name, so this name must match the JSON key exactly.
				 */
				private String MSG;

				public String getMSG() {
					return MSG;
				}
			}
		}
	}

	public static class CourseComments {
		private List<CourseComment> list;

		public List<CourseComment> getList() {
			return list;
		}

		public static class CourseComment {
			private String msg;
			private String time;
			private Attrs attrs;

			public String getMsg() {
				return msg;
			}

			public Attrs getAttrs() {
				return attrs;
			}

			public String getFormatTime() {
				return formatTime(time);
			}

			public static class Attrs {
				/**
				 * Gson maps by field name, so this name must match the JSON key as it stands.
				 */
				private String SCROE;

				public String getSCROE() {
					return SCROE;
				}
			}
		}
	}

	public static class UserEvaluation {
		private ArrayList<Evaluation> list;

		public ArrayList<Evaluation> getList() {
			return list;
		}

		public void setList(ArrayList<Evaluation> list) {
			this.list = list;
		}
	}

	/**
	 * Serializable, so instances can go through Java serialization, for example in Intent extras.
	 */
	public static class Evaluation implements Serializable {
		private static final long serialVersionUID = 1L;
		private String style;

		public String getStyle() {
			return style;
		}

		public void setStyle(String style) {
			this.style = style;
		}
	}

	public static class StudyCourse extends Course {
		private String cid;

		public String getCid() {
			return cid;
		}
	}

	public static class GuessInterest {
		private String cid;
		private String name;
		private String uname;
		private Detail detail;

		public String getCid() {
			return cid;
		}

		public String getName() {
			return name;
		}

		public String getUname() {
			return uname;
		}

		public Detail getDetail() {
			return detail;
		}

		public static class Detail {
			private String joinCount;

			public String getJoinCount() {
				return joinCount;
			}
		}
	}

	public static class SearchRecords {
		private List<SearchRecord> list;

		public List<SearchRecord> getList() {
			return list;
		}

		public static class SearchRecord {
			private String cnt;
			private String time;
			private Data data;

			public String getCnt() {
				return cnt;
			}

			public Data getData() {
				return data;
			}

			public String getFormatTime() {
				return formatTime(time);
			}

			public static class Data {
				private String searchKey;

				public String getSearchKey() {
					return searchKey;
				}
			}
		}
	}

	public static class BrowseRecords {
		private List<BrowseRecord> list;

		public List<BrowseRecord> getList() {
			return list;
		}

		public static class BrowseRecord {
			private String time;
			private Data data;

			public Data getData() {
				return data;
			}

			public String getFormatTime() {
				return formatTime(time);
			}

			public static class Data {
				private String courseName;
				private List<String> tags;
				private float price;

				public String getCourseName() {
					return courseName;
				}

				public String getFormatTags() {
					// Joins the tags with single spaces; null tags give an empty string.
					return tags == null ? "" : android.text.TextUtils.join(" ", tags);
				}

				public String getFormatPrice() {
					// Example: 9.9 shows "￥9.9" and 10 shows "￥10.0" (float text), while 0 or less
					// shows "免费".
					return price > 0 ? "￥" + price : "免费";
				}
			}
		}
	}
}
