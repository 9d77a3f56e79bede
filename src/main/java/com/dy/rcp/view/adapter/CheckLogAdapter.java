/*
 * Lists log files by name and last-modified time, formatted as "yyyy-MM-dd HH:mm:ss". The list is
 * given at construction and later replaced or cleared through refresh, which also triggers the
 * redraw.
 */
package com.dy.rcp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcpsdk.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * CheckLog Adapter 查看Log适配器
 * 
 */
public class CheckLogAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Held by reference, so refresh(null) clears the very list the caller passed in.
	 */
	List<File> fileList;
	
	
	public CheckLogAdapter(Context ctx,List<File> list){
		
		mContext = ctx;
		fileList = list;
		
	}
	
	
	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, returns the File itself rather than its position.
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mVH;
		if(convertView == null){
			mVH = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.check_log_item, null);
			mVH.mFileName = (TextView) convertView.findViewById(R.id.check_log_item_file_name);
			mVH.mFileDate = (TextView) convertView.findViewById(R.id.check_log_item_file_date);
			convertView.setTag(mVH);
		}else{
			mVH = (ViewHolder) convertView.getTag();
		}
		
		mVH.mFileName.setText(fileList.get(position).getName());
		
		// lastModified returns 0 for a missing file, which formats as the epoch in the device's
		// time zone.
		Date tempDate = new Date(fileList.get(position).lastModified());
		
		// A new formatter is made per bind and uses the default locale and time zone.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	    
		mVH.mFileDate.setText(format.format(tempDate));
		
		
		return convertView;
	}
	
	/**
	 * A null argument empties the current list in place; otherwise the reference is replaced. Both
	 * paths then notify the view.
	 */
	public void refresh(List<File> fileList){
		if(fileList == null){
			this.fileList.clear();
		}else{
			this.fileList = fileList;
		}
		notifyDataSetChanged();
	}

	static class ViewHolder{
		TextView mFileName;
		TextView mFileDate;
	}
}
