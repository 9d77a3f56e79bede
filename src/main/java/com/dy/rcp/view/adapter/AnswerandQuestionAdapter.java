/*
 * Lists question-and-answer items, each with type-based styling, price, teacher names, a check
 * state, and a description that can be expanded or collapsed. On every bind, a background task
 * parses the item's HTML description, fetching any images over the network. When it finishes, it
 * fills both the short and the full text views. The "more" and collapse views share one listener
 * type that flips the item's look_all_decribe flag and rebinds the list. That flag then decides
 * which description block getView shows. The constructor's type and the purchase flag passed to
 * changeData together control whether the arrow icon is shown.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.AskItem;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

//答疑与工作室课程Adapter
public class AnswerandQuestionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<AskItem> askItemList = new ArrayList<AskItem>();
	private ViewHolder viewHolder;
	/**
	 * Only the values 1 and 2 are checked in getView, and both currently apply the same
	 * purchase-based rule to the arrow icon.
	 */
	private int type;
	private boolean hasPurchased ;
	
	public AnswerandQuestionAdapter(Context context, int type) {
		inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
	}
	
	/**
	 * Stores the new list and purchase state without notifying, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void changeData(ArrayList<AskItem> newAskItemList, boolean hasPurchased){
		this.hasPurchased = hasPurchased;
    	this.askItemList = newAskItemList;
    }
	
    @Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		return askItemList != null ? askItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_detail_ask_item, viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.course_ask_title);
			viewHolder.courseAskPrice = (TextView) convertView.findViewById(R.id.course_ask_price);
			viewHolder.courseAskDescribe = (TextView) convertView.findViewById(R.id.course_ask_describe);
			viewHolder.courseAskTime = (TextView) convertView.findViewById(R.id.course_ask_time);
			viewHolder.courseAskNumber = (TextView) convertView.findViewById(R.id.course_ask_number);
			viewHolder.ico = (ImageView) convertView.findViewById(R.id.course_ask_title_ico);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.ask_choice);
			viewHolder.askGo = (ImageView)convertView.findViewById(R.id.ask_go);
			viewHolder.courseAskTeacher = (TextView)convertView.findViewById(R.id.course_ask_teacher);
			viewHolder.allLinear = convertView.findViewById(R.id.course_ask_describe_all_linear);
			viewHolder.courseAskDescribeAll = (TextView)convertView.findViewById(R.id.course_ask_describe_all);
			viewHolder.moreCourseAskDescribe = (View)convertView.findViewById(R.id.more_course_ask_describe);
			viewHolder.courseAskDescribePart = (View)convertView.findViewById(R.id.course_ask_describe_Part);
			viewHolder.courseAskDescribeShouqi = (View)convertView.findViewById(R.id.course_ask_describe_shouqi);
			viewHolder.courseAskTimeDate = (TextView)convertView.findViewById(R.id.course_ask_time_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AskItem askItem = askItemList.get(position);
		
		// Item type 20 gets the online-question background and icon; every other type gets the
		// face-to-face styling.
		if(askItem.getType() == 20){ //在线问答
			convertView.setBackgroundResource(R.drawable.online_ask_ico);
			viewHolder.ico.setImageResource(R.drawable.online_ask_pepole_ico);
		}else{ //面对面答疑
			convertView.setBackgroundResource(R.drawable.ask_real_ico);
			viewHolder.ico.setImageResource(R.drawable.real_ask_people);
		}
		
		if(askItem.isChecked()){
			viewHolder.checkBox.setChecked(true);
		}else{
			viewHolder.checkBox.setChecked(false);
		}
		
		// The per-item flag, toggled by MoreClickListener, chooses between the full-description
		// block and the partial one.
		if(askItem.isLook_all_decribe()){
			viewHolder.courseAskDescribePart.setVisibility(View.GONE);
			viewHolder.allLinear.setVisibility(View.VISIBLE);
		}else{
			viewHolder.allLinear.setVisibility(View.GONE);
			viewHolder.courseAskDescribePart.setVisibility(View.VISIBLE);
		}
		
		
		
		viewHolder.name.setText(askItem.getName());
		// A price of 0 shows the free label; any other price gets a "Y:" prefix, e.g. 50 shows
		// "Y:50".
		viewHolder.courseAskPrice.setText(askItem.getPrice() == 0 ? "免费" : "Y:"+askItem.getPrice());
		viewHolder.courseAskNumber.setText("无限制");
		// A new task runs on every bind, and the description text appears only after its
		// background parse completes.
		LoadAsyncTask loadDesc_part = new LoadAsyncTask(viewHolder.courseAskDescribe, viewHolder.moreCourseAskDescribe, viewHolder.courseAskDescribeAll, viewHolder.courseAskDescribeShouqi);
		loadDesc_part.execute(new String[]{askItem.getDescription()});
		viewHolder.courseAskTime.setText("无限期");
		viewHolder.courseAskTimeDate.setText("");
		String teachers = "";
		try {
			// Joins teacher names, each followed by two spaces, so ["A","B"] gives "A  B  "; any
			// exception, such as a null array, falls back to a fixed name.
			for(int i=0; i<askItem.getTeacherName().length; i++){
				teachers = teachers + askItem.getTeacherName()[i] +"  ";
			}
		} catch (Exception e) {
			teachers = "李华";
		}
		viewHolder.courseAskTeacher.setText(teachers);
		// For types other than 1 and 2 the arrow keeps whatever visibility the recycled view
		// already had.
		if(type == 1){
			viewHolder.askGo.setVisibility(hasPurchased ? View.VISIBLE: View.GONE);
		}
		if(type == 2){
			viewHolder.askGo.setVisibility(hasPurchased ? View.VISIBLE: View.GONE);
		}
		// Each bind attaches fresh listeners carrying the current position so a recycled row
		// toggles the correct item.
		viewHolder.moreCourseAskDescribe.setOnClickListener(new MoreClickListener(position));
		viewHolder.courseAskDescribeShouqi.setOnClickListener(new MoreClickListener(position));
		return convertView;
	}

	//ViewHold中的类
	class ViewHolder {
		TextView name;		//名称
		TextView courseAskDescribe; // 描素
		TextView courseAskPrice; // 价格
		TextView courseAskTime; // 有效期
		TextView courseAskNumber;	// 参与上限
		ImageView ico;
		CheckBox checkBox;
		ImageView askGo;			//类型箭头
		TextView courseAskTeacher;//老师
		View allLinear;
		TextView courseAskDescribeAll;;
		View moreCourseAskDescribe;;
		View courseAskDescribeShouqi;;
		View courseAskDescribePart;
		TextView courseAskTimeDate;
	}
	
	//加载描述的异步执行
	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {
		private TextView tv;
		private TextView tvALl;
		private View more_linear;
		private View partLinear;
		/**
		 * Argument order matters: the short text view, the "more" view, the full text view, and
		 * the collapse view, the last stored as partLinear.
		 */
		public LoadAsyncTask(TextView introduceDesc_all, View instroduce_more, TextView courseAskDescribeAll, View courseAskDescribeShouqi) {
			this.tv = introduceDesc_all;
			this.more_linear = instroduce_more;
			this.tvALl = courseAskDescribeAll;
			this.partLinear = courseAskDescribeShouqi;
		}

		@Override
		public void onPreExecute() {
			//do nothing.
		}

		@Override
		protected Spanned doInBackground(String... params) {
			Spanned sp = null;
			try {
				sp = Html.fromHtml(params[0], new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						try {
							// Rewrites the image URL through ImageTools before fetching it.
							source = ImageTools.DetailIntroImageSize(source);
							URL url = new URL(source);
							InputStream is = url.openStream();
							Drawable drawable;
							try {
								drawable = Drawable.createFromStream(is, "");
							} finally {
								is.close();
							}
							// 此处可根据图片大小动态定制
							int ss = 185;// 显示宽度
							// Every image gets a fixed box 185 wide and (int)(185 × 0.731) = 135
							// high, whatever its real size.
							drawable.setBounds(0, 0, ss, (int) (ss * 0.731));
							return drawable;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any fetch or decode failure is logged and yields no drawable for that
						// image.
						return null;
					}
				}, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null if parsing throws; setText(null) on a TextView then shows empty text.
			return sp;
		}

		@Override
		public void onPostExecute(Spanned result) {
			tv.setText(result);
			tvALl.setText(result);
			// The expand and collapse controls appear only when the parsed text is longer than 30
			// characters; shorter descriptions hide both.
			if (tv.getText().length() > 30 ) {
				this.more_linear.setVisibility(View.VISIBLE);
				this.partLinear.setVisibility(View.VISIBLE);
			} else {
				this.more_linear.setVisibility(View.GONE);
				this.partLinear.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * One class serves both the expand and collapse views; it tells them apart by view id, and
	 * only those two ids change state.
	 */
	class MoreClickListener implements View.OnClickListener{
		int position;
		public MoreClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			AskItem askItem = askItemList.get(position);
			int vid = v.getId();
			if(vid == R.id.course_ask_describe_shouqi){
				askItem.setLook_all_decribe(false);
				// Rebinding makes getView read the changed flag and swap the visible description
				// block.
				notifyDataSetChanged();
			}else if(vid == R.id.more_course_ask_describe){
				askItem.setLook_all_decribe(true);
				notifyDataSetChanged();
			}
		}
	}
	
}
