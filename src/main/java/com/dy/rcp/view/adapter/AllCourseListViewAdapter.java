/*
 * Shows a list of course categories, each row holding a category title over a grid of its
 * subcourses. The outer list reads titles from one list and the grid contents from a parallel list
 * at the same index. Each row builds its own grid adapter. Each row also gets a click listener
 * that remembers the row's index and title. Tapping a grid cell opens the course list screen with
 * the category title and the cell's "name" value as extras.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.activity.CourseListActivity;
import com.dy.rcp.view.NonScrollGridView;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//全部课程列表的Adapter类
public class AllCourseListViewAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder viewHolder;
	private LayoutInflater inflater;
	private List<String> titleList = new ArrayList<String>();//第一级目录list
	/**
	 * Parallel to titleList: entry i is the list of cell maps for category i, so it needs at least
	 * as many entries as titleList.
	 */
	private ArrayList<ArrayList<Map<String, String>>> contentList = new ArrayList<ArrayList<Map<String, String>>>();//第二级目录list
	
	public AllCourseListViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Swaps both references without calling notifyDataSetChanged, so the caller must trigger the
	 * redraw after updating.
	 */
	public void refreshData(ArrayList<String> titleList, ArrayList<ArrayList<Map<String, String>>> contentList) {
		this.titleList = titleList;
		this.contentList = contentList;
	}
	@Override
	public int getCount() {
		// The row count comes only from titleList; contentList is indexed by the same position in
		// getView and in the click listener.
		return titleList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate and look up the child views once per recycled row; later binds reuse the holder
		// stored in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.allcourse_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView)convertView.findViewById(R.id.allcourse_listview_item_textView);
			viewHolder.gridView = (NonScrollGridView)convertView.findViewById(R.id.allcourse_listview_item_gridView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.textview.setText(titleList.get(position));
		// A new grid adapter is built on every bind, so a recycled row always shows the cells of
		// its current position.
		AllCourseGridViewAdapter allCourseGridViewAdapter = new AllCourseGridViewAdapter(context, contentList.get(position));//ListView中每个Item的GridView的Adapter
		viewHolder.gridView.setAdapter(allCourseGridViewAdapter);
		// Replacing the listener on each bind keeps the captured row index and title in step with
		// the recycled view.
		MyGridViewOnItemClickListener listener = new MyGridViewOnItemClickListener(position, titleList.get(position).toString());
		viewHolder.gridView.setOnItemClickListener(listener);
		return convertView;
	}

    class ViewHolder {
    	TextView textview;
    	NonScrollGridView gridView;
    }
    
    public class MyGridViewOnItemClickListener implements AdapterView.OnItemClickListener{
    	private int positionInAdapter = 0;
    	private String topTitle = "";
    	
    	public MyGridViewOnItemClickListener(int positionInAdapter, String topTitle){
    		this.positionInAdapter = positionInAdapter;
    		this.topTitle = topTitle;
    	}
    	
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {	
			Intent courseInfo = new Intent();
			courseInfo.putExtra("topTitle", topTitle);//将课程大标题传递过去
			// Two-level lookup: the outer row index chooses the category, the clicked grid
			// position chooses the cell, and its "name" entry becomes the subtitle extra.
			courseInfo.putExtra("content", contentList.get(positionInAdapter).get(position).get("name"));//将内容小标题传递过去
			courseInfo.setClass(context, CourseListActivity.class);
			context.startActivity(courseInfo);
		}
    	
    }
    

}
