package com.dy.rcp.bean;

import java.util.ArrayList;

public class TimeLineBean {
	/**
	 * @return the totalSectionCount
	 */
	public int getTotalSectionCount() {
		return totalSectionCount;
	}

	/**
	 * @return the finishSectionCount
	 */
	public int getFinishSectionCount() {
		// Backed by the capitalized field FinishSectionCount.
		return FinishSectionCount;
	}

	/**
	 * @return the studyTime
	 */
	public int getStudyTime() {
		return studyTime;
	}

	/**
	 * @return the examScore
	 */
	public int getExamScore() {
		return examScore;
	}

	/**
	 * @return the askCount
	 */
	public int getAskCount() {
		return askCount;
	}

	/**
	 * @return the answeredQuestionCount
	 */
	public int getAnsweredQuestionCount() {
		return answeredQuestionCount;
	}

	/**
	 * @return the list
	 */
	public ArrayList<TimeLine> getList() {
		return list;
	}

	/**
	 * Counts start at 1, not 0, so an unfilled bean reports 1 for every count, and a
	 * finished-to-total ratio divides by 1.
	 */
	private int totalSectionCount = 1;
	private int FinishSectionCount = 1;
	private int studyTime = 1;
	private int examScore = 1;
	private int askCount = 1;
	private int answeredQuestionCount = 1;
	/**
	 * Null until assigned; no default list is created.
	 */
	private ArrayList<TimeLine> list;

	/**
	 * Non-static inner classes: each instance is tied to an enclosing TimeLineBean.
	 */
	public class Sections {
		private int tid;
		private int pid;
		/**
		 * @return the tid
		 */
		public int getTid() {
			return tid;
		}
		/**
		 * @return the pid
		 */
		public int getPid() {
			return pid;
		}
		private String title;
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
	}

	public class Title {
		private ArrayList<Sections> sections;

		/**
		 * @return the sections
		 */
		public ArrayList<Sections> getSections() {
			return sections;
		}
	}

	public class TimeLine {

		/**
		 * @return the type
		 */
		public int getType() {
			return type;
		}
		/**
		 * @return the time
		 */
		public String getTime() {
			return time;
		}
		/**
		 * @return the data
		 */
		public Title getData() {
			return data;
		}
		private Title data;
		private int type;
		private String time;
	}

}
