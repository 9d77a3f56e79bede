/*
 * Shows the replies of a discussion: user name, time, message with HTML tags removed, like count,
 * an accepted badge and a like icon. Data arrives through setRefreshData. Tapping the like icon on
 * a reply not yet liked updates its DiscussDetail at once, then sends an "UP" request for its tid
 * with the user's token through H.doGet. The shared goodCb logs results and shows a toast on
 * network error, while the per-click callback also rolls the local like back on error.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoteListDetailAdapter extends BaseAdapter {
	private List<DiscussDetail> wendaDataList = new ArrayList<DiscussDetail>();
	private Context context;
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Shared by all rows and reassigned on every getView call before any field is read.
	 */
	private ViewHolder viewHolder;

	/**
	 * 添加点赞功能
	 */
	private HCallback.HCacheCallback goodCb = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			logger.info("网络错误:" + err.getMessage());
			Tools.showToast(context, "网络错误,请稍后重试");
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			logger.info("点赞:" + data);

		}
	};

	/**
	 * 构造器
	 */
	public NoteListDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 刷新
	 */
	public void setRefreshData(List<DiscussDetail> arg) {
		// Replaces the list by reference; a null argument makes getCount return 0. The caller must
		// notify the list view to redraw.
		wendaDataList = arg;
	}

	/**
	 * 获取长度
	 */
	public int getCount() {
		int count;
		if (wendaDataList == null) {
			count = 0;
		} else {
			count = wendaDataList.size();
		}
		return count;
	}

	/**
	 * 获取元数据
	 */
	public Object getItem(int arg) {
		// Returns the position, not the DiscussDetail.
		return arg;
	}

	/**
	 * Id
	 */
	public long getItemId(int arg) {
		return arg;
	}

	/**
	 * 获取view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ra_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.ra_detail_item_user_icon);
			viewHolder.bestIcon = (ImageView) convertView.findViewById(R.id.ra_detail_item_best_icon);
			viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.ra_detail_item_love_icon);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.ra_detail_item_username);
			viewHolder.date = (TextView) convertView.findViewById(R.id.ra_detail_item_date);
			viewHolder.content = (TextView) convertView.findViewById(R.id.ra_detail_item_content);
			viewHolder.loveCount = (TextView) convertView.findViewById(R.id.ra_detail_item_love_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DiscussDetail detail = wendaDataList.get(position);
		viewHolder.userName.setText(detail.getuName());
		viewHolder.date.setText(detail.getTime());
		viewHolder.content.setText(HTMLRegex.delHTMLTag(detail.getMsg()));
		// Concatenating with "" turns the int into text; passing a bare int to setText would be
		// read as a string resource id.
		viewHolder.loveCount.setText("" + detail.getUp());

		// A tid of 0 hides both the like icon and the count, because the like request is keyed by
		// tid.
		if (detail.getTid() == 0) {
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		} else {
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}

		// Liked replies lose their click listener, so the same reply cannot be liked again from
		// this list. Other rows get a fresh listener bound to this position, because the view may
		// have been recycled from another row.
		if (detail.isUp()) {
			viewHolder.loveIcon.setOnClickListener(null);
			viewHolder.loveIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.love_down_press_small));
		} else {
			viewHolder.loveIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.love_icon));
			viewHolder.loveIcon.setOnClickListener(new NoteLoveIconOnClickListener(position));
		}

		// An accepted value of exactly 1 shows the badge; any other value hides it, which also
		// clears a badge left on a recycled row.
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 监听类
	 */
	private class NoteLoveIconOnClickListener implements View.OnClickListener {
		/**
		 * Row index captured when the view is bound; onClick reads the item at this index from the
		 * current list.
		 */
		private int position;

		public NoteLoveIconOnClickListener(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			logger.info("click");
			// With an empty token the click does nothing: no local change and no request.
			if (Dysso.getToken().length() < 1) {
				return;
			}
			// Local state changes at once, before the server replies, so the row shows the like
			// immediately. setUp(boolean) marks it liked and setUp(int) stores the count, for
			// example 4 becomes 5. A failed request restores both.
			final DiscussDetail item = wendaDataList.get(position);
			item.setUp(true);
			item.setUp(item.getUp() + 1);
			notifyDataSetChanged();
			// The URL is built from the tid, "UP", "COMMENT" and the token; on success goodCb only
			// logs the reply and the local change stays.
			H.doGet(Config.UpAndDownURL(item.getTid(), "UP", "COMMENT", Dysso.getToken()),
					new HCallback.HCacheCallback() {
						@Override
						public void onError(CBase c, String cache, Throwable err) throws Exception {
							// Lets goodCb log and show the toast first, then undoes the local
							// like, so a count of 5 goes back to 4.
							goodCb.onError(c, cache, err);
							item.setUp(false);
							item.setUp(item.getUp() - 1);
							notifyDataSetChanged();
						}

						@Override
						public void onSuccess(CBase c, HResp res, String data) throws Exception {
							goodCb.onSuccess(c, res, data);
						}
					});
		}
	}

	class ViewHolder {
		ImageView userIcon;
		ImageView bestIcon;
		ImageView loveIcon;
		TextView userName;
		TextView date;
		TextView content;
		TextView loveCount;
	}

}
