/*
 * Feeds discussion topics into list rows and handles taps on each row's like and reply areas.
 * changData swaps in a new list, and getView fills a recycled or newly inflated row from the
 * Discuss at that position, attaching listeners bound to that position. A like tap checks login,
 * then whether the user is the uid passed in or has purchased, then whether the topic is already
 * liked. Only then does it update the item, send the request and post a message to the handler
 * taken from the application object. A reply tap opens the discussion detail screen with the topic
 * and the same permission data.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.bean.Discuss;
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

/**
 * 讨论Adapter
 * 
 */
public class FragmentCDyIndexDiscussAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until changData supplies a list.
	 */
	private ArrayList<Discuss> discussList = new ArrayList<Discuss>();
	private ViewHolder viewHolder;
	private Dysso sso;
	private int uid;
	private LayoutInflater inflater;
	private boolean hasPurchased;
	private RCPApp shareHandler;
	/**
	 * Looked up once from the application object in the constructor; when it is null, like taps
	 * skip the message.
	 */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	public FragmentCDyIndexDiscussAdapter(Context context, int uid,boolean hasPurchased) {
		this.context = context;
		this.uid = uid;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sso = Dysso.createInstance(context);
		this.hasPurchased = hasPurchased;
		shareHandler = (RCPApp) context.getApplicationContext();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must do that
	 * for the rows to redraw.
	 */
	public void changData(ArrayList<Discuss> discussList) {
		this.discussList = discussList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_discuss_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.peopleIco = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.peopleName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.peopleTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.hasSolve = (android.widget.ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.poepleText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.poepleReply = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_reply);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.replyCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.poepleImg = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_flowlayout_img);
			viewHolder.poepleTextContent = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.loveCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_discuss_loveCount_linear);
			viewHolder.replyCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_discuss_replyCount_linear);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Discuss discuss = discussList.get(position);
		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
		viewHolder.peopleName.setText(discuss.getUname());
		viewHolder.peopleTime.setText(discuss.getTime());
		viewHolder.poepleText.setText(discuss.getName());
		viewHolder.contentText.setText(discuss.getTag());
		// One floor is subtracted from the count: a floorsCount of 3 shows 2, and a floorsCount of
		// 0 would show -1.
		viewHolder.replyCount.setText(Integer.toString(discuss.getFloorsCount() - 1));
		viewHolder.poepleTextContent.setText(HTMLRegex.delHTMLTag(discuss
				.getMsg()));
		viewHolder.loveCount.setText(Integer.toString(discuss.getUp()));
		// getAttrs() is dereferenced without a check, so every Discuss must carry attrs; a null
		// img leaves PicArray null.
		String imgName = discuss.getAttrs().getImg();
		String[] PicArray = null;
		if (imgName != null) {
			if (imgName.split(",") != null) {
				PicArray = imgName.split(",");
			} else {
				PicArray = new String[] { imgName };
			}
		}
		// setCompoundDrawables draws a drawable with its own bounds, so each icon first gets
		// bounds from its minimum size; without them the icon would not show at a usable size.
		if (discuss.isUp()) {
			Drawable cmt = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			cmt.setBounds(0, 0, cmt.getMinimumWidth(), cmt.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(cmt, null, null, null);
		} else {
			Drawable cmt = context.getResources().getDrawable(
					R.drawable.love_icon);
			cmt.setBounds(0, 0, cmt.getMinimumWidth(), cmt.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(cmt, null, null, null);
		}

		// Listeners are replaced on each bind because the row may be recycled; each one holds this
		// row's position and reads the list only when tapped.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));

		return convertView;
	}

	@Override
	public int getCount() {
		return discussList.size();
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
		TextView contentText;
		TextView poepleText;
		TextView poepleTextContent;
		TextView replyCount;
		TextView loveCount;
		android.widget.ImageView hasSolve;
		LinearLayout poepleReply;
		LinearLayout poepleImg;
		View loveCountLinear;
		View replyCountLinear;
	}

	/**
	 * Opens CourseCommentViewPageActivity with the image names under "imgs" and the chosen index
	 * under "position".
	 */
	private class ImageClickListener implements View.OnClickListener {

		private int positions;
		private String[] imgattr;

		public ImageClickListener(int position, String[] imgattr) {
			this.positions = position;
			this.imgattr = imgattr;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, CourseCommentViewPageActivity.class);
			context.startActivity(intent);

		}
	}

	private class GoodClick implements View.OnClickListener {

		private int position;

		public GoodClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The liked flag is read before the checks but matters only in the last branch, which
			// refuses a second like with a toast.
			boolean isUp = discussList.get(position).isUp();

			// A valid session is required; after that, the user must either be the uid given to
			// the constructor or have purchased.
			if (!sso.isSessionValid()) {
				Tools.showToast(context, "未登录,不能赞");
			} else if (uid != Dysso.getUid() && !hasPurchased) {
				Tools.showToast(context, "未参与,不能赞");
			} else if (!isUp) {
				final Discuss item = discussList.get(position);
				// setUp is overloaded: the boolean form marks the topic liked and the int form
				// sets its count, so a count of 5 becomes 6 here.
				item.setUp(true);
				item.setUp(item.getUp() + 1);
				// The like and its count are applied locally at once, without waiting for the
				// response; an error shows a toast and takes them back.
				H.doGet(Config.UpAndDownURL(item.getTid(),
						"UP", "TOPIC", Dysso.getToken()),
						new HCallback.HCacheCallback() {
							@Override
							public void onError(CBase c, String cache, Throwable err) throws Exception {
								// Delegates the toast to upDownCb, then reverts the flag and the
								// count (6 back to 5) and redraws the rows.
								upDownCb.onError(c, cache, err);
								item.setUp(false);
								item.setUp(item.getUp() - 1);
								notifyDataSetChanged();
							}

							@Override
							public void onSuccess(CBase c, HResp res, String data) throws Exception {
								upDownCb.onSuccess(c, res, data);
							}
						});
				// Redraws at once so the like appears before the request completes, then sends a
				// message with what set to -1 to the shared handler.
				notifyDataSetChanged();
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

	/**
	 * Shared by every like request: an error shows a network toast, and success does nothing
	 * beyond what the caller adds.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {
		@Override
		public void onError(CBase c, String url, Throwable t)
				throws Exception {
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp rsp, String url)
				throws Exception {
		}
	};

	private class ReplyDetaiClick implements View.OnClickListener {

		private int position;

		public ReplyDetaiClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Discuss discuss = discussList.get(position);
			Intent discussDetailIntent = new Intent(context,
					DiscussDetailActivity.class);
			// The detail screen receives the row index, the Discuss itself (so Discuss must be
			// usable as a Parcelable or Serializable extra), the uid under courseAuthorId and the
			// purchase flag.
			discussDetailIntent.putExtra("position", position);
			discussDetailIntent.putExtra("Discuss", discuss);
			discussDetailIntent.putExtra("courseAuthorId", uid);
			discussDetailIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(discussDetailIntent);
		}
	}
}
