/*
 * Binds course Q&A items into rows showing the asker, time, title, tag, reply count, message
 * stripped of HTML, like count and a flow layout of attached images. Tapping an image opens an
 * image viewer at that index, and tapping the reply count opens the detail activity. Tapping the
 * like count checks login and participation. If both pass, it marks the item liked at once, sends
 * the request through H.doGet, and undoes the change if the request fails. A successful local like
 * also sends a message to the course discussion handler taken from RCPApp, when that handler
 * exists.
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
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.SearchRecordsFlowLayout;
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
 * 课程动态-首页问答(简易版)适配器
 * 
 * 
 */
public class FragmentCDyIndexAskAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 until changData supplies items.
	 */
	private ArrayList<CDyItem> cDyItemList = new ArrayList<CDyItem>();
	/**
	 * Compared with the logged-in user's id so this user may like without purchasing, and passed
	 * to the detail activity as courseAuthorId.
	 */
	private int uid;
	private Dysso sso;

	private LayoutInflater inflater;
	private Context context;

	private boolean hasPurchased;

	/** 处理发布数据的handler */
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	/** 全局上下文 */
	private RCPApp shareHandler;

	public FragmentCDyIndexAskAdapter(Context context, int uid,
			boolean hasPurchased) {
		this.context = context;
		this.uid = uid;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sso = Dysso.createInstance(context);

		this.hasPurchased = hasPurchased;

		// The cast requires the application object to be an RCPApp; any other application class
		// throws ClassCastException here.
		shareHandler = (RCPApp) context.getApplicationContext();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
	}

	/**
	 * Replaces the list reference without notifying; callers must call notifyDataSetChanged.
	 */
	public void changData(ArrayList<CDyItem> cDyItemList) {
		this.cDyItemList = cDyItemList;
	}
	
	private ViewHolder viewHolder;

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView为null时才加载布局,并执行findViewById查找组件。
		if (convertView == null) { // 如果convertView为空时
			convertView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_ask_item, null);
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

			viewHolder.poepleFlowlayoutImg = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_flowlayout_img);

			viewHolder.poepleTextContent = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text_content);

			viewHolder.loveCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount);

			viewHolder.loveCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_loveCount_linear);
			viewHolder.replyCountLinear = convertView
					.findViewById(R.id.fragment_cdy_index_replyCount_linear);

			convertView.setTag(viewHolder);// 将viewholder存储在视图中
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 通过tag得到viewholder
		}
		CDyItem cDyItem = cDyItemList.get(position);

		viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);

		viewHolder.peopleName.setText(cDyItem.getUname());
		viewHolder.peopleTime.setText(cDyItem.getTime());

		viewHolder.poepleText.setText(cDyItem.getName());
		viewHolder.contentText.setText(cDyItem.getTag());
		// The floor count minus one is shown as the reply count, so 5 floors shows "4".
		viewHolder.replyCount.setText(Integer.toString(cDyItem
				.getFloorsCount() - 1));

		viewHolder.poepleTextContent.setText(HTMLRegex.delHTMLTag(cDyItem
				.getMsg()));
		viewHolder.loveCount.setText(Integer.toString(cDyItem.getUp()));
		// Image URLs arrive as one comma-separated string, so "a,b" becomes two entries; a null
		// string means the item has no images.
		String imgs = cDyItem.getAttrs().getIMG();
		String[] imgattr = null;
		if (imgs != null) {
			if (imgs.split(",") != null) {
				imgattr = imgs.split(",");
			} else {
				imgattr = new String[] { imgs };
			}
		}

		if (imgattr != null) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A fresh flow layout is built on every bind and replaces the container's children, so
			// recycled rows never pile up images from earlier items.
			SearchRecordsFlowLayout searchRecordsFlowLayout = new SearchRecordsFlowLayout(
					context);

			for (int i = 0; i < imgattr.length; i++) {
				ImageView iv = (ImageView) inflater.inflate(
						R.layout.course_dynamic_index_fragment_ask_item_iv,
						searchRecordsFlowLayout, false);
				iv.setUrl(imgattr[i]);
				// Each listener gets its own index and the whole array, so the viewer can open at
				// the tapped image and still page through the rest.
				iv.setOnClickListener(new ImageClickListener(i, imgattr));
				searchRecordsFlowLayout.addView(iv);
			}

			viewHolder.poepleFlowlayoutImg.removeAllViews();
			viewHolder.poepleFlowlayoutImg.addView(searchRecordsFlowLayout, llp);
		} else {
			// 复用的条目不保留上一条的图片
			viewHolder.poepleFlowlayoutImg.removeAllViews();
		}

		// setCompoundDrawables draws using the drawable's own bounds, so each branch sets the
		// bounds to the minimum size before attaching it.
		if (cDyItem.getIsUp()) {
			// 设置已顶
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable1, null, null,
					null);
		} else {
			// 设置未顶的状态
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.love_icon);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			viewHolder.loveCount.setCompoundDrawables(drawable1, null, null,
					null);
		}

		// Listeners are recreated on every bind so they carry this row's current position.
		viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
		viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(
				position));

		return convertView;

	}

	private class ReplyDetaiClick implements View.OnClickListener {

		private int position;

		public ReplyDetaiClick(int argPosition) {
			this.position = argPosition;
		}

		/**
		 * Hands the detail activity the position, the item itself, the course author id and the
		 * purchase flag.
		 */
		@Override
		public void onClick(View v) {
			CDyItem cDyItem = cDyItemList.get(position);
			Intent raDetailAtyIntent = new Intent(context,
					AskandAnswerDetailActivity.class);
			raDetailAtyIntent.putExtra("position", position);
			raDetailAtyIntent.putExtra("cDyItem", cDyItem);
			raDetailAtyIntent.putExtra("courseAuthorId", uid);
			raDetailAtyIntent.putExtra("hasPurchased", hasPurchased);
			context.startActivity(raDetailAtyIntent);
		}
	}

	private class GoodClick implements View.OnClickListener {

		private int position;

		public GoodClick(int argPosition) {
			this.position = argPosition;
		}

		@Override
		public void onClick(View v) {
			// The like state is read before the checks; the checks run in order: no valid session,
			// then not the author and not purchased, then like.
			boolean up = cDyItemList.get(position).getIsUp();
			if (!sso.isSessionValid()) {
				Tools.showToast(context, "未登录,不能赞");
			} else if (uid != Dysso.getUid() && !hasPurchased) {
				Tools.showToast(context, "未参与,不能赞");
			} else {// 条件满足

				if (!up) {// 未点赞
					// The flag and count change locally before the request is sent. An error
					// shows a toast and takes them back.
					final CDyItem item = cDyItemList.get(position);
					// The flag and count change before the response arrives; for example, 7 likes
					// shows 8 at once, and returns to 7 if the request fails.
					item.setIsUp(true);
					item.setUp(item.getUp() + 1);
					// The request URL is built from the item's tid, the "UP" and "TOPIC" values
					// and the current login token.
					H.doGet(
							Config.UpAndDownURL(item
									.getTid(), "UP", "TOPIC", Dysso.getToken()),
							new HCallback.HCacheCallback() {
								@Override
								public void onError(CBase c, String cache, Throwable err) throws Exception {
									// The shared callback shows the network toast first; then this
									// item's flag and count are restored and the list is redrawn.
									upDownCb.onError(c, cache, err);
									item.setIsUp(false);
									item.setUp(item.getUp() - 1);
									notifyDataSetChanged();
								}

								@Override
								public void onSuccess(CBase c, HResp res, String data) throws Exception {
									upDownCb.onSuccess(c, res, data);
								}
							});
					// Redraws right away so the incremented count appears before the server
					// replies.
					notifyDataSetChanged();

					Message msg = new Message();
					msg.what = -1;
					// 如果handle不为空
					if (courseDiscussOneHandler != null) {
						// The message has what -1 and is sent only after a local like, never when
						// the like is refused.
						courseDiscussOneHandler.sendMessage(msg);
					}

				} else {

					// An item already liked sends no request and only shows a toast.
					Tools.showToast(context, "已赞过");
				}
			}
		}
	}

	/**
	 * Shared by every like request: errors show a toast and successes do nothing more here.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			Tools.showToast(context, "网络出错~");
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
		}
	};

	/**
	 * Holds the tapped image's index and the full URL array of its row, and passes both to
	 * CourseCommentViewPageActivity as "position" and "imgs".
	 */
	private class ImageClickListener implements View.OnClickListener {
		private int positions;
		private String[] imgattr;

		public ImageClickListener(int argPosition, String[] imgattr) {
			this.positions = argPosition;
			this.imgattr = imgattr;
		}

		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("imgs", imgattr);
			intent.putExtra("position", positions);
			intent.setClass(context, CourseCommentViewPageActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public int getCount() {
		return cDyItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the CDyItem, so callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views; the flow image container is emptied and refilled on every
	 * bind.
	 */
	class ViewHolder {
		ImageView peopleIco;
		TextView peopleName;
		TextView peopleTime;

		android.widget.ImageView hasSolve;

		// 追问
		TextView poepleText;
		LinearLayout poepleReply;
		TextView replyCount;

		// 内容
		TextView contentText;

		// 图片和文字
		LinearLayout poepleFlowlayoutImg;
		TextView poepleTextContent;

		// 顶
		TextView loveCount;

		View loveCountLinear, replyCountLinear;

	}
}
