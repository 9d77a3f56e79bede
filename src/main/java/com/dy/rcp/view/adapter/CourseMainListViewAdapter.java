package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.view.NonScrollGridView;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * One row per title, each holding a non-scrolling grid fed by the contentList entry at the same
 * index. contentList must have at least as many entries as titleList.
 */
public class CourseMainListViewAdapter extends BaseAdapter{
	private static final String TAG = "CourseMainListViewAdapter";
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String,String>>> contentList = new ArrayList<ArrayList<Map<String,String>>>();
	private ViewHolder viewHolder;
	private CourseMainGridViewAdapter courseMainGridViewAdapter;
	private NonScrollGridView gridView;
	
	public CourseMainListViewAdapter(Context context,ArrayList<String> titleList,ArrayList<ArrayList<Map<String,String>>> contentList){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.titleList = titleList;
		this.contentList = contentList;
	}

	public void setGridView(NonScrollGridView gridView){
		this.gridView = gridView;
	}

	public NonScrollGridView getGridView(){
		return this.gridView;
	}

	public CourseMainGridViewAdapter getCourseMainGridViewAdapter(){
		return courseMainGridViewAdapter;
	}
	

	/**
	 * Swaps both lists without notifying; the caller decides when to refresh.
	 */
	public void refreshData( ArrayList<String> titleList, ArrayList<ArrayList<Map<String,String>>> contentList){
		this.titleList = titleList;
		this.contentList = contentList;
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView= inflater.inflate(R.layout.coursemain_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textview = (TextView)convertView.findViewById(R.id.coursemain_listview_item_textView);
			viewHolder.gridView = (NonScrollGridView)convertView.findViewById(R.id.coursemain_listview_item_gridView);

			// The grid's tag records whether this row view is new. True builds a grid adapter
			// once; false reuses the existing one and swaps its data.
			viewHolder.gridView.setTag(true);// mark it as first invoked
			convertView.setTag(viewHolder);	
		} 
		else {	
			viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.gridView.setTag(false);// mark it as to refresh data
			
		}

		viewHolder.textview.setText(this.titleList.get(position));

		// The tag is always set just above, so it reflects this bind.
		boolean isConvert = (Boolean)viewHolder.gridView.getTag();


		if(isConvert){
			// courseMainGridViewAdapter holds only the adapter most recently created here.
			// gridView likewise holds only the last bound row's grid.
			courseMainGridViewAdapter = new CourseMainGridViewAdapter(this.context, this.contentList.get(position));
			viewHolder.gridView.setAdapter(courseMainGridViewAdapter);

		}else{
			CourseMainGridViewAdapter adapter = (CourseMainGridViewAdapter) viewHolder.gridView.getAdapter();
			adapter.refreshData(this.contentList.get(position));
			adapter.notifyDataSetChanged();

		}

		setGridView(viewHolder.gridView);

		return convertView;
	}

	
	
	class ViewHolder{
		TextView textview;
		NonScrollGridView gridView;	
	}

}
