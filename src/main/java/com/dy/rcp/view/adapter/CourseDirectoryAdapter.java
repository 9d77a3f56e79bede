/*
 * Flattens a course directory into one list for a ListView. refreshData walks each chapter and
 * appends the chapter row followed by its section rows. It sets first, last and lastChild flags,
 * which getView turns into tree connector images through resetChapterBg and resetSectionBg. A play
 * view is shown on each purchased row. Nothing appears until refreshData has run, and a rebuild
 * shows only after notifyDataSetChanged.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDirectoryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private CourseDirectory courseDirectory;
	private boolean hasDefault = false;
	private List<ChapterSection> resultList = new ArrayList<ChapterSection>();

	/** 构造函数 */
	public CourseDirectoryAdapter(Context context) {
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.resultList = new ArrayList<ChapterSection>();
	}

	/** 得到课程目录数据 */
	public void refreshData(CourseDirectory coursedirectory) {
		courseDirectory = coursedirectory;
		// With null data the previous list is kept unchanged. Non-null data with null items throws
		// at items.size().
		if (courseDirectory.data != null) {
			List<CourseDirectory.DirectoryItem> items = coursedirectory.data.items;
			resultList.clear();
			hasDefault = false;
			for (int i = 0; i < items.size(); i++) {
				ChapterSection chapter = new ChapterSection();
				chapter.id = items.get(i).tid;
				chapter.name = items.get(i).name;
				chapter.isChapter = true;
				chapter.hasPurchased = items.get(i).hasPurchased;
				// Index 0 only ever gets first, so in a one-chapter directory that chapter is
				// marked first but not last.
				if (i == 0) {
					chapter.first = true;
				} else if (i == items.size() - 1) {
					chapter.last = true;
				} else {
					chapter.first = false;
					chapter.last = false;
				}

				// hasDefault is set below when index 0 is handled, so if a leading
				// "defaultContent" chapter is dropped, the next chapter takes the first flag. The
				// field is reset on each rebuild.
				if (i == 1 && hasDefault) {
					chapter.first = true;
				}

				// 过滤掉默认的课程
				if (!chapter.name.equals("defaultContent")) {
					resultList.add(chapter);
				} else {
					hasDefault = true;
				}

				// Sections are added even when their chapter was filtered out as "defaultContent",
				// so they follow whatever row came before or start the list.
				for (int y = 0; y < items.get(i).childItems.size(); y++) {
					ChapterSection section = new ChapterSection();
					section.id = items.get(i).childItems.get(y).tid;
					section.name = items.get(i).childItems.get(y).name;
					section.isChapter = false;
					section.hasPurchased = items.get(i).childItems.get(y).hasPurchased;
					// last marks the final section of every chapter, while lastChild below marks
					// only the final section of the last chapter.
					if (y == items.get(i).childItems.size() - 1) {
						section.last = true;
					}

					// 如果是最后一章
					if (i == items.size() - 1) {
						if (y == items.get(i).childItems.size() - 1) {
							section.lastChild = true;
						}
					}

					resultList.add(section);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_chapter, null);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.chapterName);
			// The inflated text size in pixels is saved here. A section sets 15 sp, so when a
			// recycled row later shows a chapter it can be restored to its original size.
			viewHolder.titleSize = viewHolder.title.getTextSize();
			viewHolder.headImg = convertView
					.findViewById(R.id.cd_directory_chapter_main);
			viewHolder.playView = convertView.findViewById(R.id.play);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChapterSection chaptersection = resultList.get(position);

		viewHolder.title.setText(chaptersection.name);
		if (chaptersection.isChapter) {
			// 章节目录
			viewHolder.title.setTextColor(mContext.getResources()
					.getColorStateList(R.color.black));
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.titleSize);
			resetChapterBg(chaptersection, viewHolder, position);
		} else {
			// 子目录
			viewHolder.title.setTextColor(mContext.getResources()
					.getColorStateList(R.color.fontgrey));
			// A plain setTextSize is in sp, unlike the pixel unit used for chapters above.
			viewHolder.title.setTextSize(15);
			resetSectionBg(chaptersection, viewHolder, position);
		}

		// 播放可显示
		if (resultList.get(position).hasPurchased) {
			viewHolder.playView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void resetChapterBg(ChapterSection chaptersection,
			ViewHolder viewHolder, int position) {
		if (chaptersection.first) {
			viewHolder.headImg.setBackgroundResource(R.drawable.first_parent_ico);
		} else if (chaptersection.last) {
			// A chapter marked last shows the end icon only when it is also the final row, that
			// is, when it has no sections. With chapter A having sections a1 and a2 and chapter B
			// having none, the list is A, a1, a2, B. B sits at position 3 of 4 and gets
			// last_parent_ico. If B had a section b1, B would be at position 3 of 5 and get the
			// center icon.
			if (position == resultList.size() - 1) {
				viewHolder.headImg.setBackgroundResource(R.drawable.last_parent_ico);
			} else {
				viewHolder.headImg.setBackgroundResource(R.drawable.center_parent_ico);
			}

		} else {
			viewHolder.headImg.setBackgroundResource(R.drawable.center_parent_ico);
		}
	}

	public void resetSectionBg(ChapterSection chaptersection,
			ViewHolder viewHolder, int position) {
		if (chaptersection.last) {
			viewHolder.headImg.setBackgroundResource(R.drawable.last_child_icos);
		} else {
			viewHolder.headImg.setBackgroundResource(R.drawable.child_ico);
		}

		// lastChild overrides last. The final section of the last chapter gets last_child_ico,
		// while the final sections of other chapters get last_child_icos.
		if (chaptersection.lastChild) {
			viewHolder.headImg.setBackgroundResource(R.drawable.last_child_ico);
		}
	}

	class ViewHolder {
		View headImg;
		TextView title;
		float titleSize;
		View playView;
	}

	/**
	 * One row of the flat list, either a chapter or a section as told by isChapter. first and last
	 * are read for chapters; last and lastChild are read for sections.
	 */
	public class ChapterSection {
		public int id;
		public String name;
		public boolean isChapter;
		public boolean hasPurchased = false;

		public boolean first = false;
		public boolean last = false;

		public boolean lastChild = false;

	}
}
