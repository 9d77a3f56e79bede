/*
 * Binds a list of course posts to rows, showing at most the first four. Each row holds two
 * layouts: DISCUSS and QUESTION posts use the ask layout, and every other type uses the weibo
 * layout. Tapping a row or its comment area opens a detail screen chosen by post type. A like
 * first checks the local session, then asks the SSO server whether the token still works; a stale
 * token triggers a re-login that repeats the like. The last visible row shows a footer that opens
 * the full dynamic list for the course.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.activity.WeiboNoteDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;

public class TrendListAdapter extends BaseAdapter {
	private static final String TAG = "TrendListAdapter";

	/**
	 * Positions from getView and the click listeners index straight into this list, so it must
	 * hold at least as many entries as getCount reports.
	 */
	private ArrayList<Discuss> disDataLists;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * courseId and courseName are used only by the footer; courseAuthorId and hasPurchased gate
	 * liking and are forwarded to every detail screen.
	 */
	private int courseId;
	private String courseName;
	private int courseAuthorId;
	private boolean hasPurchased;
	/**
	 * Never reassigned in this class, so every detail screen receives 1 under this key.
	 */
	private int CANSENDHANLDER = 1;
	private Dysso sso;
	/**
	 * One dialog is created here and reused by every token check; isTokenVaild shows it and
	 * IsTokenInvalidCallBack dismisses it.
	 */
	private ProgressDialog loadingProgressDialog;
	

	public TrendListAdapter(ArrayList<Discuss> disDataLists, Context context,
			int courseId, String courseName, int courseAuthorId,
			boolean hasPurchased) {
		this.disDataLists = disDataLists;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.courseId = courseId;
		this.courseName = courseName;
		this.courseAuthorId = courseAuthorId;
		this.hasPurchased = hasPurchased;
		sso = Dysso.createInstance(context);
		loadingProgressDialog = new ProgressDialog(context);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		
	}
	
	/**
	 * Only the flag changes and no rebind happens; the new value takes effect at the next like or
	 * detail launch, because those read the field at click time.
	 */
	public void changePurchased(boolean hasPurchased) {
		this.hasPurchased = hasPurchased;
	}

	@Override
	public int getCount() {
		// Caps the row count at four: seven posts give 4, two give 2, and an empty list gives 0.
		int count = 0;
		if (disDataLists.size() < 4) {
			count = disDataLists.size();
		} else if (disDataLists.size() >= 4) {
			count = 4;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, rather than the Discuss at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Only the reference is swapped; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void changData(ArrayList<Discuss> disDataLists) {
		this.disDataLists = disDataLists;
	}

	/**
	 * Shared across calls so that showCkeckMoreView can reach the footer of the row being bound;
	 * getView must assign it before calling that method.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_trend, null);

			viewHolder = new ViewHolder();

			viewHolder.askView = convertView.findViewById(R.id.item_trend_ask);
			viewHolder.askUserIcon = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_people_ico);
			viewHolder.askHasSolve = (android.widget.ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_has_solve);
			viewHolder.askUserName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_name);
			viewHolder.askTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_people_time);
			viewHolder.askTitle = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text);
			viewHolder.askContnet = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_poeple_text_content);
			viewHolder.askTag = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_content_text);
			viewHolder.askLoveText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount);
			viewHolder.askCommentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount);
			viewHolder.askLoveLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_loveCount_linear);

			viewHolder.askCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_replyCount_linear);

			viewHolder.weiboView = convertView.findViewById(R.id.item_trend_weibo);
			viewHolder.weiboUserIcon = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_ico);
			viewHolder.weiboUserName = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_name);
			viewHolder.weiboTime = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_time);
			viewHolder.weiboContent = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_people_text);
			viewHolder.weiboForwardText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward);
			viewHolder.weiboCommentText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments);
			viewHolder.weiboLoveText = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love);
			viewHolder.forwardLinear = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_forward_linear);
			viewHolder.footer = convertView.findViewById(R.id.item_trend_footer);
			viewHolder.weiboLoveLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_love_linear);
			viewHolder.weiboCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_cdy_index_weibo_comments_linear);

			// Caching the holder in the tag lets recycled rows skip every findViewById lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.forwardLinear.setVisibility(View.GONE);

		// New listeners are set on every bind because a recycled row would otherwise keep the
		// position of the post it showed before.
		viewHolder.askLoveLayout.setOnClickListener(new GoodClick(position));

		viewHolder.weiboLoveLayout.setOnClickListener(new GoodClick(position));

		viewHolder.askCommentLayout.setOnClickListener(new TypeViewOnClickListener(position));
		viewHolder.weiboCommentLayout.setOnClickListener(new TypeViewOnClickListener(position));
		
		Discuss discuss = disDataLists.get(position);
		// Both layouts get the icon, so whichever one is made visible below is already correct.
		if (discuss.isUp()) {
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.love_down_press_small);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			viewHolder.askLoveText.setCompoundDrawables(drawable1, null, null,
					null);
			viewHolder.weiboLoveText.setCompoundDrawables(drawable1, null, null,
					null);
		} else {
			Drawable drawable1 = context.getResources().getDrawable(
					R.drawable.love_icon);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			viewHolder.askLoveText.setCompoundDrawables(drawable1, null, null,
					null);
			viewHolder.weiboLoveText.setCompoundDrawables(drawable1, null, null,
					null);

		}

		// getType must not be null, or equals throws a NullPointerException. Types other than
		// these two, including WEIBO and NOTE, fall to the weibo layout.
		if (discuss.getType().equals("DISCUSS")
				|| discuss.getType().equals("QUESTION")) {
			viewHolder.askView.setVisibility(View.VISIBLE);
			viewHolder.weiboView.setVisibility(View.GONE);

			viewHolder.askUserIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.default_user_icon));
			// The comment count shown is floorsCount minus one: a post with 5 floors shows "4".
			viewHolder.askCommentText.setText(discuss.getFloorsCount() - 1 + "");
			viewHolder.askContnet.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));

			viewHolder.askTitle.setText(discuss.getName());// 帖子标题

			if (discuss.isAccepted()) {// 是否是被采纳的贴子
				viewHolder.askHasSolve.setVisibility(View.VISIBLE);
			} else {
				viewHolder.askHasSolve.setVisibility(View.GONE);
			}
			viewHolder.askTime.setText(discuss.getTime());
			viewHolder.askTag.setText(discuss.getTag());

			viewHolder.askLoveText.setText(discuss.getUp() + "");// 赞次数

			viewHolder.askUserName.setText(discuss.getUname());

		} else {
			viewHolder.askView.setVisibility(View.GONE);
			viewHolder.weiboView.setVisibility(View.VISIBLE);

			viewHolder.weiboCommentText.setText("" + (discuss.getFloorsCount() - 1));
			viewHolder.weiboContent.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
			// The forward count is always shown as "0", and its row is hidden above anyway.
			viewHolder.weiboForwardText.setText("0");
			viewHolder.weiboLoveText.setText(""+discuss.getUp());

			viewHolder.weiboTime.setText(discuss.getTime());

			viewHolder.weiboUserName.setText(discuss.getUname());
		}

		// Places the footer on the last visible row: with three posts, location 2 is passed, so
		// only position 2 shows it. Each size from 1 to 4 maps to size minus one.
		switch (disDataLists.size()) {
		case 1:
			showCkeckMoreView(0, position);
			break;
		case 2:
			showCkeckMoreView(1, position);
			break;
		case 3:
			showCkeckMoreView(2, position);
			break;
		case 4:
			showCkeckMoreView(3, position);
			break;
		default:
			break;
		}
		// A row tap opens the detail screen directly, without the session or token check that
		// liking goes through.
		viewHolder.askView.setOnClickListener(new TypeViewOnClickListener(position));
		viewHolder.weiboView.setOnClickListener(new TypeViewOnClickListener(position));
		return convertView;
	}

	/**
	 * Toggles the footer through the shared viewHolder field, so it affects only the row currently
	 * being bound.
	 */
	private void showCkeckMoreView(int location, int position) {
		if (location == position) {
			viewHolder.footer.setVisibility(View.VISIBLE);
			viewHolder.footer.setOnClickListener(new FooterOnClick());
		} else {
			viewHolder.footer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by the like request. Success needs no work because the count was already raised
	 * locally; an error only toasts, and the caller handles the rollback.
	 */
	protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {

		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			Tools.showToast(context, "网络出错~");
		}
	};
	





	/**
	 * Liking is allowed only for the course author or when the course is purchased. The flag and
	 * count change locally and the list refreshes before the request returns; an error toasts and
	 * takes the change back.
	 */
	private void doUpWork(int position) {
		// The author may like posts in their own course even without a purchase.
		if (courseAuthorId == Dysso.getUid() || hasPurchased) {
			boolean isUp = disDataLists.get(position).isUp();
			if (!isUp) {
				final Discuss item = disDataLists.get(position);
				// setUp is overloaded: the boolean sets the liked flag and the int sets the count.
				// A count of 3 shows 4 at once and drops back to 3 if the request fails.
				item.setUp(true);
				item.setUp(item.getUp() + 1);
				H.doGet(Config.UpAndDownURL(item.getTid(), "UP", "TOPIC", Dysso.getToken()),
						new HCallback.HCacheCallback() {
							@Override
							public void onError(CBase c, String cache, Throwable err) throws Exception {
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
				// Redraws right away so the filled icon and new count appear before the server
				// answers.
				notifyDataSetChanged();
			} else {
				Tools.showToast(context, "已赞过");
			}
		} else {
			Tools.showToast(context, "您未参与该课程");
		}
	}

	/**
	 * The dialog shown here is dismissed in IsTokenInvalidCallBack.onSuccess or onError. OPERATION is 1 for
	 * comment and 2 for like.
	 */
	public void isTokenVaild(String token,int OPERATION,int position) {
		loadingProgressDialog.show();
		// The token is sent in the query string. The callback carries the operation and position
		// so it can carry on once the token is confirmed.
		H.doGet(
				com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token="
						+ token, new IsTokenInvalidCallBack(OPERATION,position));
	}

	/**
	 * A response code of 1 starts an SSO login that repeats the operation afterwards. Any other
	 * code runs the operation at once.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback {
		private int OPERATION;
		private int position;
		public IsTokenInvalidCallBack(int OPERATION,int position) {
			this.OPERATION = OPERATION;
			this.position = position;
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingProgressDialog.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(data);
				// A missing "code" key or a body that is not JSON throws a JSONException, which
				// the catch below reports as a toast.
				if (jsonObj.getInt("code") == 1) {
					// token失效，重新登录
					Log.i(TAG, "已经登录，token失效");
					Log.i(TAG, "OPERATION-->"+OPERATION);
					// The context must be an Activity for the login screen; if the cast fails, the
					// exception is caught below.
					sso.login((Activity) context, new TrendSsoCallBack(OPERATION ,position));
				} else {// dysso已登陆
					Log.i(TAG, "已经登录，token未失效");
					// Only 1 and 2 are acted on; any other operation value does nothing.
					switch (OPERATION) {
					case 1://评论    进入详细评论处操作 
						doCommentWork(position);
						break;
					case 2://赞
						doUpWork(position);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				Tools.showToast(context, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(context, "网络出错~");
		}

	}

	/**
	 * Runs after an SSO login started by a stale token. A cancelled login drops the pending
	 * comment or like without any message.
	 */
	private class TrendSsoCallBack implements SSOListener {
		private int OPERATION;
		private int position;
		public TrendSsoCallBack(int OPERATION,int position) {
			this.OPERATION = OPERATION;
			this.position = position;
		}
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(SSOHTTP data) {
			Log.i(TAG, "已重新获取token");
			// The position was captured when the like was tapped, so it still refers to that index
			// even if the list has changed since then.
			switch (OPERATION) {	
			case 1:		
				doCommentWork(position);
				break;
			case 2:
				doUpWork(position);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Copies the post into a CDyItem for the question, weibo and note screens. The discuss screen
	 * receives the original Discuss instead. A type outside these four starts nothing.
	 */
	private void doCommentWork(int position) {
		Discuss discuss = disDataLists.get(position);
		CDyItem cDyItem = new CDyItem();
		 cDyItem.setDown(discuss.getDown());
		 cDyItem.setFloorsCount(discuss.getFloorsCount());
		 cDyItem.setIsAccepted(discuss.isAccepted());
		 cDyItem.setIsComment(discuss.isComment());
		 cDyItem.setIsUp(discuss.isUp());
		 cDyItem.setIsDown(discuss.isDown());
		 cDyItem.setMsg(discuss.getMsg());
		 cDyItem.setName(discuss.getName());
		 cDyItem.setTag(discuss.getTag());
		 cDyItem.setTid(discuss.getTid());
		 cDyItem.setTime(discuss.getTime());
		 cDyItem.setType(discuss.getType());
		 cDyItem.setUid(discuss.getUid());
		 cDyItem.setUname(discuss.getUname());
		 cDyItem.setUp(discuss.getUp());
		 if (discuss.getType().equals("DISCUSS")) {
				Intent discussIntent = new Intent(context, DiscussDetailActivity.class);
				discussIntent.putExtra("Discuss", discuss);
				discussIntent.putExtra("position", position);
				discussIntent.putExtra("hasPurchased",hasPurchased);
				discussIntent.putExtra("courseAuthorId", courseAuthorId);
				discussIntent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
				context.startActivity(discussIntent);
			} else if(discuss.getType().equals("QUESTION")){
				Intent askIntent=new Intent(context,AskandAnswerDetailActivity.class);
				askIntent.putExtra("cDyItem", cDyItem);
				askIntent.putExtra("hasPurchased", hasPurchased);
				askIntent.putExtra("position", position);
				askIntent.putExtra("courseAuthorId", courseAuthorId);
				askIntent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
				context.startActivity(askIntent);			
			}else if(discuss.getType().equals("WEIBO")){
				Intent weiboIntent=new Intent(context,WeiboNoteDetailActivity.class);
				weiboIntent.putExtra("weibo", cDyItem);
				weiboIntent.putExtra("position", position);
				// WEIBO and NOTE open the same screen, told apart by this extra: 0 for weibo, 1
				// for note. The course author's id travels under the key "uid".
				weiboIntent.putExtra("type", 0);
				weiboIntent.putExtra("hasPurchased", hasPurchased);
				weiboIntent.putExtra("uid", courseAuthorId);
				weiboIntent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
				context.startActivity(weiboIntent);							
			}else if(discuss.getType().equals("NOTE")){
				Intent noteIntent=new Intent(context,WeiboNoteDetailActivity.class);
				noteIntent.putExtra("weibo", cDyItem);
				noteIntent.putExtra("position", position);
				noteIntent.putExtra("hasPurchased", hasPurchased);
				noteIntent.putExtra("type", 1);
				noteIntent.putExtra("uid", courseAuthorId);
				noteIntent.putExtra("CANSENDHANLDER", CANSENDHANLDER);
				context.startActivity(noteIntent);						
			}
	}

	/**
	 * Holds the views of both layouts, because every row inflates both and getView only switches
	 * which one is visible.
	 */
	class ViewHolder {
		View askView;
		ImageView askUserIcon;
		android.widget.ImageView askHasSolve;
		TextView askUserName;
		TextView askTime;
		TextView askTitle;
		TextView askContnet;
		TextView askTag;
		LinearLayout askLoveLayout;
		TextView askLoveText;
		TextView askCommentText;
		LinearLayout askCommentLayout;
		View weiboView;

		ImageView weiboUserIcon;
		TextView weiboUserName;
		TextView weiboTime;
		TextView weiboContent;
		TextView weiboForwardText;
		TextView weiboCommentText;
		TextView weiboLoveText;
		LinearLayout forwardLinear;
		View footer;
		LinearLayout weiboLoveLayout;
		LinearLayout weiboCommentLayout;
	}

	/**
	 * Used for row taps and the comment areas; it goes straight to doCommentWork without any login
	 * check.
	 */
	class TypeViewOnClickListener implements View.OnClickListener {
		private int position;

		public TypeViewOnClickListener(int argPosition) {
			position = argPosition;
		}

		@Override
		public void onClick(View view) {
            doCommentWork(position);
		}

	}

	private class GoodClick implements View.OnClickListener {
		private int position;

		public GoodClick(int argPosition) {
			position = argPosition;
		}

		@Override
		public void onClick(View v) {
        	// Operation code 2 selects doUpWork once the token check succeeds or the re-login
        	// completes.
        	final int OPERATION = 2;
        	 // Without a local session the user is only asked to log in; no network request is
        	 // made.
        	 if(!sso.isSessionValid()){
             		Tools.showToast(context,  "请先登录");
             	}else{    		 
             		isTokenVaild(Dysso.getToken(), OPERATION,position);
             	}
		}
	}

	/**
	 * Opens the full dynamic list at page 0, passing along the same course and purchase state this
	 * adapter holds.
	 */
	private class FooterOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The context must be an Activity, because overridePendingTransition is called on the
			// cast below.
			bundle.putInt("courseId", courseId);
			bundle.putString("courseName", courseName);
			bundle.putInt("pageNumber", 0);
			bundle.putInt("courseAuthorId", courseAuthorId);
			bundle.putBoolean("hasPurchased", hasPurchased);

			Intent courseDynamic = new Intent();
			courseDynamic.setClass(context, CourseDynamicActivity.class);
			courseDynamic.putExtras(bundle);
			context.startActivity(courseDynamic);
			((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}

}
