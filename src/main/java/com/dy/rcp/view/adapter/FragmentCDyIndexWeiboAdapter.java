/*
 * Shows course posts as list rows with counts for forwards, comments and likes, and reacts to taps
 * on them. getView fills each row from the CDyItem at its position and attaches fresh listeners.
 * The comment area and the row body both open WeiboNoteDetailActivity, the forward area only logs,
 * and the like area sends an up request. Unlike the discussion adapter, nothing changes locally
 * before the server answers: UpDownCb updates the item's flag and count, and notifies the handler,
 * only when the response code is 0.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微博Adapter
 * 
 */
public class FragmentCDyIndexWeiboAdapter extends BaseAdapter {

	private static final String TAG = "FragmentCDyIndexWeiboAdapter";

	private ArrayList<CDyItem> cDyItemList;
	private Context context;
	private ViewHolder viewHolder;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private Dysso sso;

	private RCPApp shareHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	private boolean hasPurchased;
	private int uid;
	/**
	 * Not used for display; it is only forwarded to the detail screen as the "type" extra.
	 */
	private int type;

	public FragmentCDyIndexWeiboAdapter(Context context, ArrayList<CDyItem> cDyItemList,
			int type, int uid, boolean hasPurchased) {

		this.cDyItemList = cDyItemList;
		this.context = context;
		this.type = type;
		this.hasPurchased = hasPurchased;
		this.uid = uid;
		sso = Dysso.createInstance(context);
		shareHandler = (RCPApp) context.getApplicationContext();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

	}

	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged for the rows to
	 * change.
	 */
	public void changData(ArrayList<CDyItem> cDyItemList) {
		this.cDyItemList = cDyItemList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The holder is created before inflation, filled from the inflated view's children,
			// then kept as the row's tag for reuse.
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(
					R.layout.course_dynamic_index_fragment_weibo_item, null);
			viewHolder.peopleIco = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_ico);
			viewHolder.peopleName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_name);
			viewHolder.peopleTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_time);
			viewHolder.peopleText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_text);
			viewHolder.forwardLinear = convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);
			viewHolder.forward = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward);
			viewHolder.commentsLinear = convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);
			viewHolder.comments = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments);
			viewHolder.loveLinear = convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
			viewHolder.love = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love);
			viewHolder.mainLayout = convertView
					.findViewById(R.id.fragment_course_weibo_main_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CDyItem cDyItem = cDyItemList.get(position);
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());
		viewHolder.peopleText.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
		// The forward count is always shown as 0, and comments show floorsCount minus one, so 4
		// floors shows 3.
		viewHolder.forward.setText(Integer.toString(0));
		viewHolder.comments.setText(Integer.toString(cDyItem.getFloorsCount() - 1));
		viewHolder.love.setText(Integer.toString(cDyItem.getUp()));

		// The like icon follows getIsUp; bounds are set first because setCompoundDrawables draws
		// with the drawable's own bounds.
		if (cDyItem.getIsUp()) {
			Drawable cmt = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			cmt.setBounds(0, 0, cmt.getMinimumWidth(), cmt.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(cmt, null, null, null);
		} else {
			Drawable cmt = context.getResources().getDrawable(
					R.drawable.love_icon);
			cmt.setBounds(0, 0, cmt.getMinimumWidth(), cmt.getMinimumHeight());
			viewHolder.love.setCompoundDrawables(cmt, null, null, null);
		}

		// New listeners on every bind keep taps tied to the row's current position after the row
		// is recycled.
		viewHolder.forwardLinear.setOnClickListener(new ShareClick());
		viewHolder.commentsLinear.setOnClickListener(new ListDetailClick(
				position));
		viewHolder.loveLinear.setOnClickListener(new GoodClick(position));
		viewHolder.mainLayout.setOnClickListener(new ListDetailClick(position));

		return convertView;
	}

	@Override
	public int getCount() {
		return cDyItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;
		TextView peopleText;
		TextView forward;
		View forwardLinear;
		TextView comments;
		View commentsLinear;
		TextView love;
		View loveLinear;
		View mainLayout;
	}

	private class ShareClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			logger.info("分享");
		}
	}

	/**
	 * 进入微博评论详情页面
	 * 
	 */
	private class ListDetailClick implements View.OnClickListener {

		private int position;

		public ListDetailClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			logger.info("进入全部列表");
			CDyItem cDyItem = cDyItemList.get(position);
			Intent weiboDetailIntent = new Intent(context,
					WeiboNoteDetailActivity.class);
			// Sends the whole CDyItem plus type, position, purchase flag and uid, so the detail
			// screen gets this row's data together with the permission inputs.
			weiboDetailIntent.putExtra("weibo", cDyItem);
			weiboDetailIntent.putExtra("type", type);
			weiboDetailIntent.putExtra("position", position);
			weiboDetailIntent.putExtra("hasPurchased", hasPurchased);
			weiboDetailIntent.putExtra("uid", uid);
			context.startActivity(weiboDetailIntent);
		}

	}

	/**
	 * 点赞
	 * 
	 */
	private class GoodClick implements View.OnClickListener {

		private int position;

		public GoodClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.i(TAG, "biji");
			// Refuses without a valid session, then refuses users who are neither the uid nor
			// purchasers; there is no local already-liked check, so the server's answer decides.
			if (!sso.isSessionValid()) {
				Tools.showToast(context, "未登录,不能赞");
			} else if (uid != Dysso.getUid() && !hasPurchased) {
				Tools.showToast(context, "未参与,不能赞");
			} else {
				H.doGet(Config.UpAndDownURL(cDyItemList.get(position).getTid(),
						"UP", "TOPIC", Dysso.getToken()), new UpDownCb(position));
			}
		}
	}

	/**
	 * Remembers the tapped position so that the response is applied to that index of the current
	 * list.
	 */
	public class UpDownCb extends HCallback.HCacheCallback {

		private int position;

		public UpDownCb(int position) {
			this.position = position;
		}

		@Override
		public void onError(CBase c, String url, Throwable t) throws Exception {
			// An error only logs and shows a toast; the item keeps its previous flag and count
			// because nothing was changed before the request.
			logger.error(t.getMessage());
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp rsp, String data) throws Exception {
			Log.i(TAG, "data-->" + data);
			// The body must be a JSON object whose code field is an integer; code 0 marks the item
			// liked and raises its count, say from 7 to 8, and any other code shows a toast
			// instead.
			final JSONObject jobj = new JSONObject(data.toString());
			int code = (Integer) jobj.get("code");
			if (code == 0) {
				Tools.showToast(context, "点赞成功");
				cDyItemList.get(position).setIsUp(true);
				cDyItemList
						.get(position)
						.setUp(cDyItemList.get(position).getUp() + 1);
				notifyDataSetChanged();
				// After the redraw, the handler from the application object gets a message with
				// what set to -1; this is skipped when that handler is null.
				Message msg = new Message();
				msg.what = -1;
				if (null != courseDiscussOneHandler) {
					courseDiscussOneHandler.sendMessage(msg);
				}
			} else {
				Tools.showToast(context, "已赞过");
			}
		}
	}
}
