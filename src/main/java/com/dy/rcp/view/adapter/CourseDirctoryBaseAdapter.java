/*
 * Builds a course outline for a side list. The constructor turns each top-level directory item
 * into a chapter CourseSection with its sub-items as child sections, and puts only chapters into
 * resultlist. getView draws chapter and non-chapter entries with different layouts, using isopen
 * for highlighting and Timeconsuming to pick a duration icon. The fields coursesection, text and
 * img are scratch slots, overwritten by the constructor and by every getView call.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CourseDirctoryBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private CourseSection coursesection;
	private CourseSection childcoursesection;
	private List<CourseSection> resultlist;
	TextView text;
	ImageView img;

	/**
	 * When resultlist is null, a fresh empty list is returned, so anything added to it is not kept
	 * by the adapter.
	 */
	public List<CourseSection> getResultlist() {
		return resultlist == null ? new ArrayList<CourseSection>() : resultlist;
	}

	public void setResultlist(List<CourseSection> resultlist) {
		this.resultlist = resultlist;
	}

	public CourseDirctoryBaseAdapter(Context context,
			CourseDirectory coursedirectory) {
		inflater = LayoutInflater.from(context);

		// From here on resultlist is non-null unless setResultlist is later called with null.
		resultlist = new Vector<CourseSection>();

		if (coursedirectory.data != null) {
			List<CourseDirectory.DirectoryItem> items = coursedirectory.data.items;
			System.out.println("***********" + items);

			// Null data or null items leave the adapter empty. A null childItems, or a null
			// chapter name, throws below.
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					coursesection = new CourseSection();
					CourseDirectory.DirectoryItem item = items.get(i);
					coursesection.tid = item.tid;
					coursesection.name = item.name;
					coursesection.ischapter = true;
					System.out.println("----------" + coursesection.name);

					// Only the first two chapters get duration icons: index 0 gets 1 and index 1
					// gets 4. Every later chapter keeps 0, which getView draws as the introduction
					// icon.
					if (i == 0) {
						coursesection.Timeconsuming = 1;
					}

					if (i == 1) {
						coursesection.Timeconsuming = 4;
					}

					for (int j = 0; j < item.childItems.size(); j++) {
						childcoursesection = new CourseSection();
						CourseDirectory.DirectoryItem citem = item.childItems.get(j);
						childcoursesection.tid = citem.tid;
						childcoursesection.name = citem.name;
						childcoursesection.ischapter = false;

						// Children follow the same pattern. The first child gets icon 1 with noted
						// set, and the second gets icon 4 with maded set. All others keep 0, with
						// both flags false.
						if (j == 0) {
							childcoursesection.Timeconsuming = 1;
							childcoursesection.noted = true;
						}

						if (j == 1) {
							childcoursesection.Timeconsuming = 4;
							childcoursesection.maded = true;
						}

						coursesection.childsection.add(childcoursesection);
						System.out.println("----------" + coursesection.name);
					}
					// A chapter named "defaultContent" is built with its children but left out of
					// resultlist, so none of it is shown.
					if (!coursesection.name.equals("defaultContent")) {
						resultlist.add(coursesection);
					}
				}
			}

		}
	}

	@Override
	public int getCount() {
		return resultlist.size();
	}

	@Override
	public Object getItem(int position) {
		return resultlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so a row of one layout
		// is never reused for the other.
		View view = null;
		coursesection = resultlist.get(position);
		if (coursesection.ischapter) {
			view = inflater.inflate(R.layout.item_pop_left_course_content_chapter,
							null);

			// The top connector line is hidden only on the first row, so the outline starts
			// without a line above it.
			if (position == 0) {
				img = (ImageView) view.findViewById(R.id.linetop);
				img.setVisibility(View.INVISIBLE);
			}
			text = (TextView) view.findViewById(R.id.chapter_section);
			text.setText(coursesection.name);
			// An open chapter gets an up arrow, a teal background and white text; a closed chapter
			// keeps the layout defaults.
			if (coursesection.isopen) {
				img = (ImageView) view.findViewById(R.id.more_ico);
				img.setImageResource(R.drawable.more_up);
				view.setBackgroundColor(Color.parseColor("#02c0b9"));
				text.setTextColor(Color.WHITE);

			}

			img = (ImageView) view.findViewById(R.id.sectionView);
			switch (coursesection.Timeconsuming) {
			case 0:
				img.setImageResource(R.drawable.introduce_chapter);
				break;
			case 1:
				img.setImageResource(R.drawable.chapterview1);
				break;
			case 2:
				img.setImageResource(R.drawable.chapterview2);
				break;
			case 3:
				img.setImageResource(R.drawable.chapterview3);
				break;
			case 4:
				img.setImageResource(R.drawable.chapterview4);
				break;
			default:
				break;
			}
		} else {
			// The constructor never puts non-chapter entries into resultlist. They appear only
			// through setResultlist or by changing the list returned from getResultlist.
			view = inflater.inflate(R.layout.item_pop_left_course_content,
							null);
			img = (ImageView) view.findViewById(R.id.more_ico);
			text = (TextView) view.findViewById(R.id.chapter_section);
			text.setText(coursesection.name);
			if (coursesection.isopen) {
				img.setImageResource(R.drawable.more_item);
				text.setTextColor(Color.parseColor("#02c0b9"));
			}

			img = (ImageView) view.findViewById(R.id.sectionView);
			switch (coursesection.Timeconsuming) {
			case 0:
				img.setImageResource(R.drawable.introduce_chapter);
				break;
			case 1:
				img.setImageResource(R.drawable.sectionview1);
				break;
			case 2:
				img.setImageResource(R.drawable.sectionview2);
				break;
			case 3:
				img.setImageResource(R.drawable.sectionview3);
				break;
			case 4:
				img.setImageResource(R.drawable.sectionview4);
				break;
			default:
				break;
			}
		}
		return view;
	}

	public class CourseSection {

		public String name;
		public String url;
		public boolean ischapter;
		public boolean isopen = false;
		/**
		 * Children of a chapter, filled by the constructor; never null after construction.
		 */
		public List<CourseSection> childsection;
		public boolean noted = false;// 是否做笔记
		public boolean maded = false;// 是否讨论
		public int Timeconsuming;// 0表示简介，1到4表示时长图标
		public int tid;

		public CourseSection() {
			childsection = new ArrayList<CourseSection>();
		}

	}
}
