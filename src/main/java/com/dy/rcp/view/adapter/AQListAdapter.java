/*
 * A list adapter for discussion replies, showing the user name, time, message with HTML tags
 * stripped, like count and a best-reply badge. Tapping a row's like icon sends a GET request
 * through H to Config.UpAndDownURL, built from the reply's tid and the Dysso token, while a
 * spinner dialog shows. The callback dismisses the dialog. On code 0 it marks the item liked,
 * raises its count and refreshes the list, so the view and the callbacks share wendaDataList and
 * the dialog.
 */
package com.dy.rcp.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AQListAdapter extends BaseAdapter {
	private static final String TAG = "WendaListAdapter";
	private Context context;
	/**
	 * One holder field, reassigned on every getView call for the row being bound.
	 */
	private ViewHolder viewHolder;
	private List<DiscussDetail> wendaDataList = new ArrayList<DiscussDetail>();
	private ProgressDialog loadingProgressDialog;
	private int courseAuthorId;
	private boolean hasPurchased;
	private Dysso sso;

	public AQListAdapter(Context context, int authorId, boolean buyCourse) {
		// The dialog is built once here, shown before each like request and dismissed by the
		// request callback.
		loadingProgressDialog = new ProgressDialog(context);
		loadingProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		this.context = context;
		this.courseAuthorId = authorId;
		hasPurchased = buyCourse;
	}

	// 更新数据
	public void setRefreshData(List<DiscussDetail> infos) {
		// Keeps the given list itself and does not notify, so the list redraws only after
		// notifyDataSetChanged. A null list makes getCount return 0.
		wendaDataList = infos;

	}

	@Override
	public int getCount() {
		return (wendaDataList == null) ? 0 : wendaDataList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the DiscussDetail.
		return position;
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and have their widgets cached in a tagged ViewHolder.
		// Recycled rows reuse that tag.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.ra_detail_item, null);
			viewHolder = new ViewHolder();

			viewHolder.userIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_user_icon);
			viewHolder.bestIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_best_icon);
			viewHolder.loveIcon = (ImageView) convertView
					.findViewById(R.id.ra_detail_item_love_icon);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.ra_detail_item_username);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.ra_detail_item_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.ra_detail_item_content);
			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.ra_detail_item_love_count);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// 根据数据对ui控件赋值

		viewHolder.userName.setText(wendaDataList.get(position).getuName());

		viewHolder.date.setText(wendaDataList.get(position).getTime());

		viewHolder.content.setText(HTMLRegex.delHTMLTag(wendaDataList.get(
				position).getMsg()));

		viewHolder.loveCount.setText(wendaDataList.get(position).getUp() + "");
		
		// tid为0时隐藏点赞
		if (wendaDataList.get(position).getTid() == 0) {
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		} else {
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}

		// 是否点赞过
		if (wendaDataList.get(position).isUp()) {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_down_press_small));
		} else {
			viewHolder.loveIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.love_icon));
		}

		// 是否为最佳
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bestIcon.setVisibility(View.GONE);
		}

		// A new listener on each bind captures this row's current position.
		viewHolder.loveIcon.setOnClickListener(new WendaLoveIconOnClickListener(
				position));

		return convertView;
	}

	// 点赞和点灭
	public class UpAndDownInWendaDetailCallBack extends HCallback.HCacheCallback {

		int position;

		public UpAndDownInWendaDetailCallBack(int position) {
			this.position = position;
		}

		@Override
		public void onError(CBase request, String cache, Throwable err)
				throws Exception {
			// On failure the dialog closes and nothing is shown.
			loadingProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(CBase request, HResp res, String data) {
			loadingProgressDialog.dismiss();
			Log.i(TAG, "UP data-->" + data);
			try {
				JSONObject datajson = new JSONObject(data.toString());
				// A missing code key raises JSONException, which ends up in the error toast.
				int code = (Integer) datajson.get("code");
				Log.i(TAG, "code----------->" + code);

				// Code 0 marks the item liked and adds one to its count, for example 4 becomes 5,
				// through the two setUp overloads. Code 1 means it was already liked. Any other
				// code only closes the dialog.
				if (code == 0) {
					Tools.showToast(context, "点赞成功");
					wendaDataList.get(position).setUp(true);
					wendaDataList.get(position).setUp(
							wendaDataList.get(position).getUp() + 1);
					notifyDataSetChanged();
				} else if (1 == code) {
					Tools.showToast(context, "已赞过");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(context, "解析错误" + e.toString());
			}

		}

	}

	public class WendaLoveIconOnClickListener implements View.OnClickListener {
		int position;

		public WendaLoveIconOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Nothing happens unless the token has at least one character.
			if (Dysso.getToken().length() >= 1) {
				// The course author may like without buying the course. Anyone else needs
				// hasPurchased, or gets a toast and no request.
				if (courseAuthorId != Dysso.getUid()) {
					if (!hasPurchased) {
						Tools.showToast(context, "您未参与该课程");

					} else {
						loadingProgressDialog.show();
						H.doGet(Config.UpAndDownURL(
								wendaDataList.get(position).getTid(), "UP","COMMENT",
								Dysso.getToken()),
								new UpAndDownInWendaDetailCallBack(position));

					}

				} else {
					loadingProgressDialog.show();
					H.doGet(Config.UpAndDownURL(
							wendaDataList.get(position).getTid(), "UP","COMMENT",
							Dysso.getToken()),
							new UpAndDownInWendaDetailCallBack(position));

				}
			}

		}
	}

	/**
	 * Row widgets cached on the tag of each inflated row.
	 */
	class ViewHolder {
		ImageView userIcon;
		ImageView bestIcon;
		ImageView loveIcon;
		TextView userName;
		TextView date;
		TextView loveCount;
		TextView content;
	}
}
