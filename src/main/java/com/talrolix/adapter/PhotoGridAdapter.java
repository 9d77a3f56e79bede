/*
 * Shows a grid of images, one per path in the given list, through one of two loaders picked by the
 * sign passed at construction. With sign 0 every image goes through an SDCardImageLoader built
 * from the screen size; any other value uses the Universal Image Loader singleton with memory and
 * disc caching and a placeholder for empty or failed paths. A fresh item view is inflated on every
 * getView call, and convertView is not reused.
 */
package com.talrolix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrolix.tools.Util;
import com.talrolix.view.SDCardImageLoader;
import com.talrolix.zzxy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 
 * 适配器下载图片，在手机相册里取图片
 * 
 */
@SuppressLint("ViewHolder")
public class PhotoGridAdapter extends BaseAdapter {

	private List<String> photoList;
	private Activity context;
	private LayoutInflater mLayoutInflater;
	private SDCardImageLoader loader;
	private int sgin;

	public PhotoGridAdapter(List<String> photoList,
			Activity context,
			int sign) {
		this.photoList = photoList;
		this.context = context;
		this.sgin = sign;
		mLayoutInflater =LayoutInflater.from(context);
		
		// The smaller screen dimension is passed first and the larger second, so the loader gets
		// the same pair in portrait and landscape.
		if(Util.getScreenWidth(context)>Util.getScreenHeigh(context)){
			loader = new SDCardImageLoader(Util.getScreenHeigh(context),Util.getScreenWidth(context));
		}else {
			loader = new SDCardImageLoader(Util.getScreenWidth(context),Util.getScreenHeigh(context));
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return photoList == null ? 0 : photoList.size();
	}

	@Override
	public String getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Passing the parent with false takes its layout parameters without adding the view to it.
		View view = mLayoutInflater.inflate(R.layout.gridview_item,
				parent, false);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.album_image);
		String url = getItem(position);
		// The image view is tagged with the path it is about to show before either loader starts.
		imageView.setTag(url);
		
		if(sgin == 0){
			loader.loadImage(1, url, imageView);
		}else {
			
			    // 使用DisplayImageOption.Builder()创建DisplayImageOptions   
			    DisplayImageOptions options = new DisplayImageOptions.Builder()  
			            .cacheInMemory(true)  
			            .bitmapConfig(Bitmap.Config.RGB_565)  
			            .showImageForEmptyUri(R.drawable.empty_photo)  
			            .showImageOnFail(R.drawable.empty_photo)  
			            .cacheOnDisc(true)  
			            .build();  

			    //使用ImageLoader来装载图片  
			    ImageLoader.getInstance().displayImage(url,imageView, options);  
			
		}
		
		
		return view;
	}
	
}
