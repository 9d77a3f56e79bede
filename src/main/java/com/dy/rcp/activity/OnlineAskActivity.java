/*
 * Shows a chat-style list of questions and replies, built from six fixed OnlineAskItem entries
 * created in code rather than loaded from anywhere. Each entry is tagged "my" or "other", and
 * OnlineAskAdapter renders the list in the ListView. init must run before initListener, because
 * the listener is attached to the back image that init looks up; tapping that image closes the
 * activity.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.OnlineAskItem;
import com.dy.rcp.view.adapter.OnlineAskAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

/**
 * 在线提问
 */
public class OnlineAskActivity extends BaseActivity {

	private Context context;

	private ImageView ask_backImg; // 返回按钮

	private ListView online_ask_list; // 问题列表

	private OnlineAskAdapter onlineAskAdapter; // 问题适配器

	private ArrayList<OnlineAskItem> onlineAskItemList; // 问题列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, and its layout is set only
		// after the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.online_ask_activity);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.online_ask_c_item_titlebar);

		context = this;

		init();

		initListener();

	}

	/**
	 * 初始化
	 */
	public void init() {
		ask_backImg = (ImageView) this.findViewById(R.id.ask_backImg);

		online_ask_list = (ListView) this.findViewById(R.id.online_ask_list);

		// The list exists only in memory, so the same six entries appear each time the activity is
		// created.
		onlineAskItemList = new ArrayList<OnlineAskItem>();

		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:00",
				"老师你太逗了，讲的东西不清楚的", ""));
		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:30",
				"老师你太逗了，讲的东西不清楚的", ""));

		onlineAskItemList.add(new OnlineAskItem("other", "2014-01-12 15:40",
				"真的？老师有那么菜吗", ""));

		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:45",
				"真的，很菜，还需继续努力", ""));

		onlineAskItemList.add(new OnlineAskItem("other", "2014-01-12 15:50",
				"那我退休算了！", ""));

		onlineAskItemList.add(new OnlineAskItem("my", "2014-01-12 15:00",
				"哈哈，说说而已的啦！虽然菜一点，但是还能听的过去", ""));

		// The adapter gets the same list object, so changes to onlineAskItemList are what it
		// displays.
		onlineAskAdapter = new OnlineAskAdapter(context, onlineAskItemList);

		online_ask_list.setAdapter(onlineAskAdapter);
	}

	/**
	 * 界面监听
	 */
	private void initListener() {
		ask_backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OnlineAskActivity.this.finish();
			}
		});
	}

}
