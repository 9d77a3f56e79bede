/*
 * Shows every course grouped by top title. onCreate sets the theme and custom title bar, builds
 * the views, then issues a GET for Config.getAllCourseURL() through the H helper. The response, or
 * on failure a non-empty cached copy, is parsed by Gson into a CourseBean and flattened into
 * titleList and contentList, which feed AllCourseListViewAdapter. While the activity lives H.CTX
 * points at it. The back image finishes the activity, and the search image or its surrounding
 * layout opens SearchActivity.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Content;
import com.dy.rcp.bean.CourseBean;
import com.dy.rcp.bean.Subjects;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.view.adapter.AllCourseListViewAdapter;
import com.dy.rcp.view.fragment.FragmentMainAty;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllCourseActivity extends BaseActivity implements View.OnClickListener {
	protected static final Logger LOGGER = LoggerFactory.getLogger(AllCourseActivity.class);

	private TextView tittleBarText;
	private ListView listView;
	private ImageView backImageView;
	private ImageView searchImg;
	private AllCourseListViewAdapter allCourseListViewAdapter;
	/**
	 * Parallel to contentList: titleList.get(i) is the heading for the subject group
	 * contentList.get(i).
	 */
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String, String>>> contentList = new ArrayList<ArrayList<Map<String, String>>>();
	private ProgressDialog loadingProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置主题
		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, while
		// setFeatureInt for the custom title must come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.all_course_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

		H.CTX = this;

		initView();
		setListener();
		getAllCourseFromHttp();
	}

	private void setListener() {
		backImageView.setOnClickListener(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.all_course_activity_listView);
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("全部课程");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		allCourseListViewAdapter = new AllCourseListViewAdapter(this);

		searchImg = (ImageView) findViewById(R.id.searchImg);
		searchImg.setVisibility(View.VISIBLE);
		findViewById(R.id.searchImg_layout).setOnClickListener(new Searchclicnlistener());
		searchImg.setOnClickListener(new Searchclicnlistener());
	}


	public void getAllCourseFromHttp() {
		H.doGet(Config.getAllCourseURL(), allCourseCallBack);
	}

	/**
	 * 根据返回的值加载数据并且设置数据适配器
	 * 
	 * @param data 课程数据的JSON字符串
	 */
	private void loadDataAndSetAdapter(String data) {
		Gson gs = new Gson();
		Log.i("AAAAA", data);
		CourseBean courseBean = gs.fromJson(data, CourseBean.class);
		Content[] content = courseBean.getContent();
		// Example: two Content entries, the first with three Subjects, give titleList two titles
		// and contentList.get(0) three maps, each holding only "name" and "pic". Entries are
		// appended to the existing lists.
		for (int i = 0; i < content.length; i++) {
			titleList.add(content[i].getTop_title());
			Subjects[] subjects = content[i].getSubjects();
			ArrayList<Map<String, String>> conList = new ArrayList<Map<String, String>>();
			for (int j = 0; j < subjects.length; j++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", subjects[j].getName());
				map.put("pic", subjects[j].getPic());
				conList.add(map);
			}
			contentList.add(conList);
		}
		// The adapter is refreshed with the filled lists before being attached, so the ListView's
		// first layout already shows the data.
		allCourseListViewAdapter.refreshData(titleList, contentList);
		listView.setAdapter(allCourseListViewAdapter);
	}

	@Override
	protected void onDestroy() {
		// H.CTX is reset only if it still points here, so a newer activity that has since claimed
		// it keeps it; otherwise it falls back to the application context.
		if (H.CTX == this) {
			H.CTX = getApplicationContext();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backImg)
			this.finish();
	}


	/**
	 * 获取全部课程的callBack
	 */
	protected HCallback.HCacheCallback allCourseCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// With no cached response, or an empty one, the error is ignored and the list stays
			// empty.
			if (cache != null && !cache.equals("")) {
				loadDataAndSetAdapter(cache);
			}

		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			LOGGER.debug("allCourseCallBack onSuccess");
			LOGGER.debug("all course data : {}", data);
			loadDataAndSetAdapter(data);
		}
	};
	class Searchclicnlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(AllCourseActivity.this, SearchActivity.class);
			startActivity(in);
		}

	}

}
