/*
 * Binds a list of review items into list rows, each showing a name, price, time, paper name and an
 * HTML description parsed off the UI thread. Each row switches between a short and a full
 * description according to the item's look-all flag. MoreClickListener flips that flag and calls
 * notifyDataSetChanged, so getView runs again and redraws the row in the new state. Callers
 * replace the data with changeData and the purchase state with changePurchased; neither method
 * refreshes the list itself.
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

import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.util.ImageTools;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 复习适配器
 * 
 */
public class CourseReviewsAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until changeData supplies a list.
	 */
	private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
	private LayoutInflater inflater;

	/**
	 * Combined with each item's time, this decides whether a row shows the go arrow.
	 */
	private boolean hasPurchased;

	public CourseReviewsAdapter(Context context, boolean hasPurchased) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hasPurchased = hasPurchased;
	}

	/**
	 * Only swaps the list reference and does not notify, so the caller must call
	 * notifyDataSetChanged for rows to change.
	 */
	public void changeData(ArrayList<ReviewsItem> reviewsItemList) {
		this.reviewsItemList = reviewsItemList;
	}

	public void changePurchased(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
	}

	@Override
	public int getCount() {
		return reviewsItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the holder of whichever row getView bound most recently; it is reassigned on every
	 * call.
	 */
	private ViewHolder viewHolder;

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView为null时才加载布局,并执行findViewById查找组件。
		if (convertView == null) { // 如果convertView为空时
			// Passing the parent with attachToRoot false lets the row's layout params come from
			// the parent without attaching the row to it.
			convertView = inflater.inflate(
					R.layout.course_detail_item_reviews, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.course_reviews_title);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.course_reviews_price);
			viewHolder.describe = (TextView) convertView
					.findViewById(R.id.course_reviews_describe);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.course_reviews_time);
			viewHolder.examination = (TextView) convertView
					.findViewById(R.id.course_reviews_examination);
			viewHolder.ico = (ImageView) convertView
					.findViewById(R.id.course_reviews_title_ico);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.reviews_choice);
			viewHolder.askGo = (ImageView) convertView
					.findViewById(R.id.reviews_go);
			viewHolder.allLinear = convertView
					.findViewById(R.id.course_reviews_describe_all_linear);
			viewHolder.describeAll = (TextView) convertView
					.findViewById(R.id.course_reviews_describe_all);
			viewHolder.moreDescribe = convertView
					.findViewById(R.id.more_course_reviews_describe);
			viewHolder.describePart = convertView
					.findViewById(R.id.course_reviews_describe_Part);
			viewHolder.describeShouQi = convertView
					.findViewById(R.id.course_reviews_describe_shouqi);
			convertView.setTag(viewHolder);// 将viewholder存储在视图中
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 通过tag得到viewholder
		}

		ReviewsItem reviewsItem = reviewsItemList.get(position);

		// Recycled rows keep their old visibility, so both branches set both views explicitly.
		if (reviewsItem.isLook_all_decribe()) {
			viewHolder.describePart.setVisibility(View.GONE);
			viewHolder.allLinear.setVisibility(View.VISIBLE);
		} else {
			viewHolder.allLinear.setVisibility(View.GONE);
			viewHolder.describePart.setVisibility(View.VISIBLE);
		}

		// The icon is reset on every bind so a recycled row never keeps another row's image.
		viewHolder.ico.setImageResource(R.drawable.review_title_ico);
		viewHolder.name.setText(reviewsItem.getName());
		// A price of 0 shows "免费"; any other value gets the "Y:" prefix, so 25 shows "Y:25".
		viewHolder.price.setText(reviewsItem.getPrice() == 0 ? "免费" : "Y:"
				+ reviewsItem.getPrice());

		viewHolder.time.setText(reviewsItem.getTime());

		viewHolder.examination.setText(reviewsItem.getExtra().paper.name);

		// A new task is started on every bind; it writes its result into this row's description
		// views once parsing finishes.
		LoadAsyncTask loadDesc_part = new LoadAsyncTask(viewHolder.describe,
				viewHolder.moreDescribe, viewHolder.describeAll,
				viewHolder.describeShouQi);
		loadDesc_part.execute(reviewsItem.getDescription());

		// The item's time string is turned into milliseconds by Tools.formatString2Long so it can
		// be compared with the system clock.
		long answerTime = Tools.formatString2Long(reviewsItem.getTime());

		// For example, a purchased course whose item time has already passed shows the arrow; an
		// unpurchased course or a future time hides it.
		if (hasPurchased && System.currentTimeMillis() >= answerTime) {
			viewHolder.askGo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.askGo.setVisibility(View.GONE);
		}

		// Both links get the same listener type; onClick uses the clicked view's id to decide
		// whether to expand or collapse.
		viewHolder.moreDescribe
				.setOnClickListener(new MoreClickListener(position));

		viewHolder.describeShouQi
				.setOnClickListener(new MoreClickListener(position));

		return convertView;
	}

	/**
	 * Parses an HTML description in the background, fetching its images. It then puts the result
	 * into both the short and the full text views and shows the expand and collapse controls only
	 * for long text.
	 */
	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {

		private TextView tv;
		private View more_linear;
		private TextView tv_all;
		private View part_linear;

		public LoadAsyncTask(TextView introduceDesc_all, View instroduce_more,
				TextView describeAll, View describeShouQi) {
			tv = introduceDesc_all;
			more_linear = instroduce_more;
			tv_all = describeAll;
			part_linear = describeShouQi;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Spanned doInBackground(String... params) {
			// The ImageGetter downloads each img source synchronously, which is acceptable here
			// because doInBackground runs off the UI thread.
			Spanned spanned = Html.fromHtml(params[0], new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					InputStream in = null;
					try {
						// The source URL is first passed through ImageTools.DetailIntroImageSize,
						// and the rewritten address is the one opened.
						URL url = new URL(
								ImageTools.DetailIntroImageSize(source));
						in = url.openStream();
						drawable = Drawable.createFromStream(in,
								"");
						// The bounds give the image span a size; a drawable with no bounds would
						// be drawn with zero size.
						drawable.setBounds(0, 0, 185, 135);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					return drawable;
				}
			}, null);

			return spanned;
		}

		@Override
		public void onPostExecute(Spanned params) {
			tv.setText(params);
			tv_all.setText(params);
			// The threshold is measured on the rendered text. For example, 31 characters shows
			// both the more and collapse controls, while 30 or fewer hides them.
			if (tv.getText().length() > 30) {
				more_linear.setVisibility(View.VISIBLE);
				part_linear.setVisibility(View.VISIBLE);
			} else {
				more_linear.setVisibility(View.GONE);
				part_linear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches each row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView name;
		TextView price;
		TextView describe;
		TextView time;
		TextView examination;
		ImageView ico;
		CheckBox checkBox;
		ImageView askGo;
		TextView describeAll;
		View allLinear;
		View moreDescribe;
		View describePart;
		View describeShouQi;
	}

	/**
	 * Captures the row position at bind time. getView creates a new listener on every bind, so the
	 * position stays current for recycled rows.
	 */
	class MoreClickListener implements View.OnClickListener {
		int position;

		public MoreClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ReviewsItem reviewsItem = reviewsItemList.get(position);

			int vid = v.getId();

			// The collapse control clears the flag and the more control sets it;
			// notifyDataSetChanged then makes getView apply the matching visibility.
			if (vid == R.id.course_reviews_describe_shouqi) {
				reviewsItem.setLook_all_decribe(false);
				notifyDataSetChanged();
			} else if (vid == R.id.more_course_reviews_describe) {
				reviewsItem.setLook_all_decribe(true);
				notifyDataSetChanged();
			}
		}
	}
}
