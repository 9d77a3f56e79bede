package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.fragment.FragmentBuilding;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.dy.rcp.view.fragment.FragmentMyCourse;
import com.dy.rcp.view.fragment.FragmentNews;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.dy.sso.view.TokenValidListener;

import org.cny.awf.net.http.HCallback;
import org.cny.jwf.hook.Hooks;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseFragmentActivity {

	private Logger L = LoggerFactory.getLogger(getClass());
	private TextView tittleBarText;
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	/**
	 * The three arrays are parallel, so index i gives one tab's fragment, icon and label, and they
	 * must stay the same length. The label is also the tab id, which is shown as the title and
	 * matched against "消息". The last entry must stay the message tab, because its view holds the
	 * unread spot.
	 */
	private Class fragmentArray[] = { FragmentMainAty.class,
			FragmentMyCourse.class, FragmentBuilding.class,
			FragmentNews.class };

	private int mImageViewArray[] = { R.drawable.main_aty_home,
			R.drawable.main_aty_mycourse, R.drawable.main_aty_dyn,
			R.drawable.main_aty_im };

	private String mTextviewArray[] = { "首页", "我的课程", "动态", "消息" };

	/**
	 * 客服按钮
	 */
	private ImageView customerImg;
	/**
	 * 客服的旋转
	 */
	private ImageView customerLoading;
	private Animation operatingAnim;

	/**
	 * tab item views
	 */
	private View[] mTabViews;

	/**
	 * message spot
	 */
	private View messageSpot;

	/**
	 * 耀眼
	 */
	private Dysso sso;

	/**
	 * 登录的progress的dialog
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.rcp_activity_main);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);

		if (tittleBarText == null) {
			tittleBarText = (TextView) this.findViewById(R.id.tittleBarText);
		}

		// Long-pressing the title opens CheckLogActivity; returning false leaves the event
		// unconsumed.
		tittleBarText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						CheckLogActivity.class);
				MainActivity.this.startActivity(intent);

				return false;
			}
		});

		// initViewHost must run before initMessageSpot, which reads the spot from mTabViews.
		this.initViewHost();

		this.initViewIm();

		this.initHook();
	   
		/** 初始化消息提醒 */
		initMessageSpot();
		
		
		this.initSearch();

	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 检查未读消息 */
		IM.chkUnread();
	}

	/**
	 * 初始化
	 */
	private void initViewHost() {
		L.info("init initViewHost");
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.main_activity_tabhost);
		// FragmentTabHost must be set up with the fragment container before any addTab call.
		mTabHost.setup(
				this,
				this.getSupportFragmentManager(),
				R.id.fragmentactivity);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				L.info("change to tab :" + tabId);
				tittleBarText.setText(tabId);

				MainActivity.this.changeTab(mTabHost.getCurrentTab());

				// The message tab swaps the search icon for the address-list icon. The tag records
				// which mode searchImg is in.
				if ("消息".equals(tabId)) {
					MainActivity.this.initAddressListLayout();
				} else {
                    // 设置搜索
					MainActivity.this.initSearch();
				}
			}
		});

		int count = fragmentArray.length;

		mTabViews = new View[mTextviewArray.length];

		for (int i = 0; i < count; i++) {

			mTabViews[i] = getTabItemView(i);

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(
					mTextviewArray[i]).setIndicator(mTabViews[i]);

			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		/** 设置为第一个默认选中 */
		mTabHost.setCurrentTab(0);
		this.changeTabStyle(mTabViews[0], true);

	}

	private void changeTab(int index) {

		if (index < 0 || index >= mTabViews.length)
			return;

		for (int i = 0; i < mTabViews.length; i++) {
			if (i == index) {
				this.changeTabStyle(mTabViews[i], true);
			} else {
				this.changeTabStyle(mTabViews[i], false);
			}

		}
	}

	private void changeTabStyle(View view, boolean isPress) {

		// Null views are skipped, since mTabViews slots stay null until the loop in initViewHost
		// fills them.
		if (view == null)
			return;

		TextView textView = (TextView) view
				.findViewById(R.id.activity_main_textview);

		if (textView == null)
			return;

		if (isPress) {
			textView.setTextColor(this.getResources().getColor(
					R.color.tab_icon_font_green));
		} else {
			textView.setTextColor(this.getResources().getColor(
					R.color.tab_icon_font_gary));
		}
	}

	/**
	 * 初始化地址列表
	 */
	private void initAddressListLayout() {
		ImageView v = (ImageView) this.findViewById(R.id.searchImg);
		v.setImageResource(R.drawable.ic_title_address_list_btn);
		v.setVisibility(View.VISIBLE);
		v.setTag("addresslist");
	}

	private View getTabItemView(int index) {

		View view = layoutInflater.inflate(R.layout.activity_main_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.activity_main_imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view
				.findViewById(R.id.activity_main_textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	/**
	 * 初始化im
	 */
	private void initViewIm() {
		this.customerImg = (ImageView) findViewById(R.id.customerImg);
		this.customerImg.setVisibility(View.VISIBLE);
		this.customerImg.setOnClickListener(new CustomerListener());

		this.customerLoading = (ImageView) findViewById(R.id.customerLoading);
		this.customerLoading.setVisibility(View.GONE);

		// 旋转动画
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_background);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

	}

	/**
	 * 初始化耀眼登录
	 */
	private void initHook() {

		if (this.sso == null) {
			this.sso = Dysso.createInstance(this);
		}

		Hooks.add(HCallback.HDataCallback.class, new Hook());

		// A token longer than one character is treated as present and checked. When the check
		// fails the user is sent to login, and nothing is done on completion or cancel.
		if (Dysso.getToken().length() > 1) {
			this.sso.checkToken(new TokenValidListener() {

				@Override
				public void notOk() {
					MainActivity.this.sso.login(MainActivity.this,
							new SSOListener() {

								@Override
								public void onComplete(SSOHTTP data) {

								}

								@Override
								public void onCancel() {

								}
							});
				}

				@Override
				public void isOk() {
				}
			});
		}

	}

	private class Hook implements Hooks.Hookable {

		@Override
		public int onCall(Object[] args) {

			// Every HDataCallback passes through here. args[3] is parsed as the response JSON, and
			// code 301 deletes the stored token and broadcasts "DYTIMEOUT". Bodies that are not
			// JSON or lack "code" are ignored, and 0 is returned in every case.
			if (args.length >= 4) {
				try {
					JSONObject json = new JSONObject(args[3].toString());
					int msgCode = json.getInt("code");
					if (msgCode == 301) {
						// token 过期
						L.info("token 过期，强行要求登录");
						sso.deleteToken();

						Intent mIntent = new Intent("DYTIMEOUT");
						LocalBroadcastManager.getInstance(
								getApplicationContext()).sendBroadcast(mIntent);

					}
				} catch (JSONException e) {
				}
			}
			return 0;
		}

	}

	private class SsoCallBack implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {

			L.info("sso login success");
		}

		@Override
		public void onCancel() {

		}

	}

	/**
	 * 客服按钮
	 */
	private class CustomerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			L.info("click to connect 客服");
			
			// The spinner covers the wait for IM.callWaiter. A non-empty return string is shown as
			// a toast and hides the spinner at once; otherwise onDone hides it. The return value
			// must not be null.
			if (operatingAnim != null) {
				customerLoading.startAnimation(operatingAnim);
			}
			customerLoading.setVisibility(View.VISIBLE);

			String callback = IM.callWaiter(MainActivity.this,
					new MslChatAtyStarter(MainActivity.this) {
						@Override
						public void onDone(int code, Object data) {
							super.onDone(code, data);
							customerLoading.clearAnimation();
							customerLoading.setVisibility(View.GONE);
						}
					});
			
			if (!callback.isEmpty()) {
				customerLoading.clearAnimation();
				customerLoading.setVisibility(View.GONE);
				Tools.showToast(MainActivity.this, callback);
			}

		}
	}

	/**
	 * The UnreadMsg receiver.
	 */
	private class UnReadMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "unread" extra counts as 0 and hides the spot.
			int message = intent.getIntExtra("unread", 0);
			if (message > 0) {
				messageSpot.setVisibility(View.VISIBLE);
			} else {
				messageSpot.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化未读消息提醒
	 */
	private void initMessageSpot() {
		// init spot
		messageSpot = mTabViews[mTextviewArray.length - 1]
				.findViewById(R.id.messageSpot);
		// register receiver
		UnReadMsgReceiver unReadMsgReceiver = new UnReadMsgReceiver();

		// The spot is driven only by local broadcasts with action "ON_OUR".
		LocalBroadcastManager.getInstance(this).registerReceiver(
				unReadMsgReceiver, new IntentFilter("ON_OUR"));
	}

	/**
	 * 重新设置当前的intent，处理notify
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so doNotify reads the new intent; getIntent would otherwise return
		// the one that first started the activity.
		setIntent(intent);
		L.debug("onNewIntent invoke!");
		this.doNotify();
	}

	/**
	 * 处理notify
	 */
	private void doNotify() {
		L.debug("doNotify invoke!");

		String id = this.getIntent().getStringExtra("notify");
		boolean isHide = this.getIntent().getBooleanExtra("isHide", false);

		L.debug("uid main : {}", id);
		// Only an intent with a "notify" id opens a chat. The progress dialog stays up until
		// MslChatAtyStarterWithCheckLogin.onDone hides it.
		if (id != null) {
			this.createProgressDialog();
			IM.startChat(this, id, new MslChatAtyStarterWithCheckLogin(this,
					isHide, "green"));
		}
	}

	class MslChatAtyStarterWithCheckLogin extends MslChatAtyStarter {

		public MslChatAtyStarterWithCheckLogin(Context ctx) {
			super(ctx);
		}

		public MslChatAtyStarterWithCheckLogin(Context ctx, boolean isHide,
				String pageTheme) {
			super(ctx, isHide, pageTheme);
		}

		@Override
		public void onDone(int code, Object data) {
			// The dialog is hidden first in every case. Code 301 asks the user to log in again,
			// any other non-zero code shows a failure toast, and 0 shows nothing.
			super.onDone(code, data);
			MainActivity.this.hideProgressDialog();
			// 301 时跳转到耀眼登录
			if (code == 301) {
				MainActivity.this.L.debug("code == 301 and request login!");
				Toast.makeText(MainActivity.this, "请重新登录！", Toast.LENGTH_SHORT)
						.show();
				Dysso sso = Dysso.createInstance(MainActivity.this);
				sso.login(MainActivity.this, new SSOListener() {

					@Override
					public void onComplete(SSOHTTP data) {

					}

					@Override
					public void onCancel() {

					}
				});
			} else if (code != 0) {
				Toast.makeText(MainActivity.this, "获取用户信息失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void createProgressDialog() {
		// The dialog is indeterminate and cancelable; cancelling it dismisses it.
		progressDialog = ProgressDialog.show(MainActivity.this, "",
				" 加载中，请稍候... ", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void initSearch() {
		ImageView v = (ImageView) this.findViewById(R.id.searchImg);
		v.setImageResource(R.drawable.icon_search);
		v.setVisibility(View.VISIBLE);
		v.setTag("search");
	}
	
	
}
