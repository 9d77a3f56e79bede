/*
 * Shows a paged, pull-to-refresh list of courses, with a full-screen filter popup and a grid of
 * chips for the active filters. onCreate runs in a fixed order: it binds the views, requests the
 * filter menu, builds the selection map and the chip grid, then requests the first course page.
 * The menu and course callbacks fill shared fields (choiceItemKeyValueAll, choiceItemKeyAll,
 * courseList, courseTotal) that the popup, the adapters and the load-more logic read later.
 * currentPage and currentOperation tell the single course callback whether to replace or append
 * results and which list indicator to finish.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.ChoiceAdapter;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.dy.rcp.view.adapter.LeftPopKeyAdapter;
import com.dy.rcp.view.adapter.LeftPopValueAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class CourseListActivity extends BaseActivity {
	private static final String TAG = "CourseListActivity";
	/**
	 * Both values are stored in currentOperation so the shared course callback knows whether to
	 * end the load-more footer or the refresh header. Until the first pull or scroll it keeps its
	 * default 0, which matches neither.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private int currentOperation;
	private Button yinyin;
	private View titleView;
	private LinearLayout topLayout;
	public GridView choicegridView;
	public String topTitle;
	
	private TextView titleText;
	private android.widget.ImageView returnBtn;
	/**
	 * Maps each filter name to its chosen value, with null meaning unset. It is static, so it is
	 * shared across instances of this activity, and loadChoiceItemData replaces it on each create.
	 */
	public static LinkedHashMap<String, String> choiceItem;
	/**
	 * Names of the filters shown as chips in choiceGrid, in the same order as choiceItem; chip
	 * positions index into this list.
	 */
	public LinkedList<String> choiceItemKey;
	
	/**
	 * Menu key last tapped in the popup's key list; values tapped in the value list are stored in
	 * choiceItem under this key.
	 */
	public static String choiceKey;
	public ArrayList<String> choiceItemValueAll;
	public ArrayList<String> choiceItemKeyAll;
	/**
	 * Menu from the server: each filter name mapped to its list of possible values, in server
	 * order.
	 */
	public LinkedHashMap<String, ArrayList<String>> choiceItemKeyValueAll;
	
	private View leftPopupWindowView;
	private PopupWindow leftpopupWindow;
	private ListView leftPoplistValue;
	private ListView leftPoplistkey;
	private LeftPopValueAdapter leftPopValueAdapter;
	private LeftPopKeyAdapter leftPopKeyAdapter;
	private Context context; 
	private android.widget.ImageView searchImg;
	
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;
	
	private View noInternetView;
	public ChoiceAdapter choiceAdapter;
	
	private Pull2RefreshListView courseListView;
	public CourseAdapter courseAdapter;

	public ArrayList<Course> courseList;

	/**
	 * currentPage is 1-based and is sent as pn; currentPageize is sent as ps.
	 */
	private int currentPage = 1;
	private int currentPageize = 10;

	/**
	 * Key row highlighted last, so that the next key tap can restore its text color.
	 */
	private View oldView;

	/**
	 * Total taken from "pa.total" in the last successful response. Load-more is turned off once
	 * courseList reaches this size; the value is 100 until a response arrives.
	 */
	public int courseTotal = 100;
	private static Logger L = LoggerFactory.getLogger(CourseListActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course_list_activity);
		 // Assigned before any request below is issued through H.
		 H.CTX = getApplicationContext();
		context = this;
		// Order matters: initView binds the views the later steps use, and loadChoiceItemView
		// needs the choiceItem and choiceItemKey built by loadChoiceItemData.
		initView();
		loadChoiceItemKeyValueAll();  //在此访问菜单列表
		loadChoiceItemData();   //加载用户选择参数数据
		loadChoiceItemView();   //加载用户选择显示控件
		loadCourseList();       //加载课程列表数据
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		titleView = findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_text);
		returnBtn = (android.widget.ImageView) findViewById(R.id.returnBtn);
		topTitle = getIntent().getStringExtra("topTitle");
		titleText.setText(topTitle);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noInternetView = findViewById(R.id.course_list_activity_no_internet);
		topLayout = (LinearLayout) findViewById(R.id.course_list_activity_top);
		searchImg = (android.widget.ImageView) findViewById(R.id.courseList_searchImg);
		searchImg.setVisibility(View.VISIBLE);
		findViewById(R.id.courseList_search).setOnClickListener(new Searchclicnlistener());
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		// The cast needs loading_animation's drawable to be an AnimationDrawable; asynLoadCourse
		// starts it and the course callback stops it.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
	}
	
	private void loadChoiceItemKeyValueAll(){
		choiceItemKeyValueAll = new LinkedHashMap<String, ArrayList<String>>();
		choiceItemKeyAll = new ArrayList<String>();
		// Asynchronous: the key list and the first value list are filled in menuCallBack, not
		// here.
		H.doGet(Config.getMenuURL(),menuCallBack);
	}

	protected HCallback.HCacheCallback menuCallBack = new HCallback.HCacheCallback() {
        
        @Override
        public void onSuccess(CBase call, HResp response, String data) throws Exception {
            dealData(data);
        }
        
        @Override
        public void onError(CBase call, String cache, Throwable error) throws Exception {}
        
        public void dealData(String data){
          String json = new String(data);
            Gson gson = new Gson();
            try {
                // The LinkedHashMap type token keeps the menu keys in server order, which
                // choiceItemKeyAll then copies.
                choiceItemKeyValueAll = gson.fromJson(json,
                        new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {
                        }.getType());
            } catch (Exception e) {
                L.warn("解析课程列表筛选的数据失败",e);
            }
            Set<String> choiceItemKeyAllSet = choiceItemKeyValueAll.keySet();
            if (choiceItemKeyAllSet != null) {
                for (String key : choiceItemKeyAllSet) {
                    choiceItemKeyAll.add(key);
                }
            }
            // The value list starts with the first key's values, or is empty when the menu has
            // no keys.
            choiceItemValueAll = choiceItemKeyAll.isEmpty() ? new ArrayList<String>()
                    : choiceItemKeyValueAll.get(choiceItemKeyAll.get(0));
        }
    };

	public void screening(View v) {
		initLeftPopuptWindow();
		// Cleared each time the popup opens, so values are stored under a key only after a key is
		// tapped.
		choiceKey = "";
		leftpopupWindow.showAsDropDown(titleView, 0, 0);
	}

	/**
	 * Builds a new popup view, new adapters and a new PopupWindow on each call, so every opening
	 * starts with no key highlighted and the value adapter bound to the current
	 * choiceItemValueAll.
	 */
	protected void initLeftPopuptWindow() {
		leftPopupWindowView = getLayoutInflater().inflate(
				R.layout.pop_left_course_list, null, false);
		leftPoplistValue = (ListView) leftPopupWindowView
				.findViewById(R.id.leftPopListValues);
		leftPopValueAdapter = new LeftPopValueAdapter(context,
				R.layout.item_pop_left_course_list, R.id.choice_conditions,
				choiceItemValueAll);
		leftPoplistValue.setAdapter(leftPopValueAdapter);
		leftPoplistValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the choice only; the chips and the course list are rebuilt when the
				// popup is dismissed.
				choiceItem.put(choiceKey, choiceItemValueAll.get(position));
				leftPopKeyAdapter.notifyDataSetChanged();
				leftPopValueAdapter.notifyDataSetChanged();
			}
		});
		leftPoplistkey = (ListView) leftPopupWindowView
				.findViewById(R.id.leftPopListKey);
		leftPopKeyAdapter = new LeftPopKeyAdapter(context,
				R.layout.item_pop_left_course_list, R.id.choice_conditions,
				choiceItemKeyAll);
		leftPoplistkey.setAdapter(leftPopKeyAdapter);
		leftPoplistkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Swaps the highlight: the previous row returns to text_color and the tapped row
				// takes title_bg.
				if (oldView != null) {
					TextView oletv = (TextView) oldView
							.findViewById(R.id.choice_conditions);
					oletv.setTextColor(getResources().getColor(
							R.color.text_color));
					oldView = view;
				} else {
					oldView = view;
				}
				TextView tv = (TextView) view.findViewById(R.id.choice_conditions);
				tv.setTextColor(getResources().getColor(
						R.color.title_bg));
				leftPoplistValue.setVisibility(View.VISIBLE);
				choiceKey = choiceItemKeyAll.get(position);
				// The field and the adapter are both switched to the tapped key's values, so the
				// value click handler indexes the same list the user sees.
				choiceItemValueAll = choiceItemKeyValueAll.get(choiceKey);
				leftPopValueAdapter.changeValueList(choiceItemKeyValueAll
						.get(choiceKey));
				leftPopValueAdapter.notifyDataSetChanged();

				leftPopKeyAdapter.notifyDataSetChanged();
			}
		});
		yinyin = (Button) leftPopupWindowView.findViewById(R.id.yinyin);
		yinyin.setOnClickListener(new HiddenClickListener());
		// Dismissing the popup, through yinyin or otherwise, runs LeftPopupWindowDissListener,
		// which rebuilds the chips and reloads page 1.
		leftpopupWindow = new PopupWindow(leftPopupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		leftpopupWindow.setAnimationStyle(R.style.AnimationFade);
		leftpopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.ftransparent));
		leftpopupWindow.setFocusable(true);
		leftpopupWindow.setTouchable(true);
		leftpopupWindow.setOutsideTouchable(true);
		leftpopupWindow.setOnDismissListener(new LeftPopupWindowDissListener());
	}

	private class Searchclicnlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(CourseListActivity.this,
					SearchActivity.class);
			startActivity(in);
		}

	}

	private class HiddenClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dismisses the popup and hides the value list, which becomes visible again only after
			// a key is tapped.
			if (leftpopupWindow != null) {
				leftpopupWindow.dismiss();
				if (leftPoplistValue != null) {
					leftPoplistValue.setVisibility(View.GONE);
				}
			}
		}
	}

	public void deleteGridView() {
		// The grid is hidden when there are no active filters and shown otherwise.
		if (choiceItemKey == null || choiceItemKey.size() < 1) {
			choicegridView.setVisibility(View.GONE);
		}
		else {
			choicegridView.setVisibility(View.VISIBLE);
		}
	}
	
	public void loadChoiceItemData(){
		// Fixed filter names in display order; only "类型" starts with a value ("全部"), and the
		// dismiss listener treats that value like an unset one.
		choiceItem = new LinkedHashMap<String, String>();
		choiceItemKey = new LinkedList<String>();
		choiceItem.put("学段", null);
		choiceItem.put("年级", null);
		choiceItem.put("科目", null);
		choiceItem.put("出版社", null);
		choiceItem.put("评分", null);
		choiceItem.put("价格", null);
		choiceItem.put("类型", "全部");
		Set<String> keySet = choiceItem.keySet();
		for (String key: keySet) {
			if (choiceItem.get(key) != null) {
				choiceItemKey.add(key);
			}
			choiceItemKey.clear();
		}
	}
	
	public void loadChoiceItemView(){
		choicegridView = (GridView) findViewById(R.id.choiceGrid);
		deleteGridView();
		// The adapter gets both the map and the key list, and it is given the same choiceItemKey
		// reference that later edits change.
		choiceAdapter = new ChoiceAdapter(context, R.layout.course_list_item_choice, R.id.choice_text, choiceItem, choiceItemKey);
		choicegridView.setAdapter(choiceAdapter);
		choicegridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a chip unsets that filter, removes the chip at the tapped position and
				// reloads from page 1.
				choiceItem.put(choiceItemKey.get(arg2),null);
				choiceItemKey.remove(arg2);
				choiceAdapter.changeChoiceItem(choiceItemKey);
				deleteGridView();
				choiceAdapter.notifyDataSetChanged();
				currentPage = 1;
				asynLoadCourse();
			}
		}
			);
		
	}

	public void loadCourseList() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// courseList is a fresh list on every call, and the adapter is handed this same reference
		// so later addAll calls show up after notifyDataSetChanged.
		courseList = new ArrayList<Course>();
		courseListView = (Pull2RefreshListView) findViewById(R.id.classListView);
		courseAdapter = new CourseAdapter(context);
		if (courseList != null) {
			courseAdapter.changeCourseList(courseList);
		}
		courseListView.setAdapter(courseAdapter);
		courseListView.setCanLoadMore(true);
		courseListView.setCanRefresh(true);
		courseListView.setAutoLoadMore(true);
		courseListView.setMoveToFirstItemAfterRefresh(true);
		courseListView.setDoRefreshOnUIChanged(false);
		courseListView
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Re-enabled because reaching courseTotal turns load-more off, and a
						// refresh starts again from page 1.
						courseListView.setCanLoadMore(true);
						reLoadCourse();
					}
				});
		courseListView
				.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadMoreCourseData();
					}
				});
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle(); 
				// Clicked positions are one ahead of courseList, so position 1 reads
				// courseList.get(0).
				bundle.putInt("id", courseList.get(arg2-1).getId());
				bundle.putInt("sliding",0);
				// Course type "10" opens CourseDetailActivity and any other type opens
				// QuestionPoolDetailActivity; both receive the id and sliding=0.
				if (courseList.get(arg2-1).getCourseType().equals("10")) {
					Intent courseDetail = new Intent();
					courseDetail.setClass(context, CourseDetailActivity.class);
					courseDetail.putExtras(bundle);
					context.startActivity(courseDetail);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
				}else{
					Intent qb_detail = new Intent();
					qb_detail.setClass(context, QuestionPoolDetailActivity.class);
					qb_detail.putExtras(bundle);
					context.startActivity(qb_detail);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		asynLoadCourse();
	}

	/**
	 * Builds the JSON query appended directly to the course URL; for example, page 2 with size 10
	 * gives {"pa":{"pn":2,"ps":10},"filter":""}.
	 */
	public String pathCouseList(int page) {
		StringBuilder parambuilder = new StringBuilder("");
		parambuilder.append("{");
		parambuilder.append("\"pa\":").append("{").append("\"pn\":")
				.append(page).append(",\"ps\":")
				.append(currentPageize).append("}");
		parambuilder.append(",").append("\"filter\":").append("\"\"");
		parambuilder.append("}");
		return parambuilder.toString();
	}

	/**
	 * Shows the loading animation and requests page 1. currentOperation is left as it is, so the
	 * callback finishes whichever indicator the last pull or scroll set.
	 */
	private void asynLoadCourse() {
		animationLoading.setVisibility(View.VISIBLE);
		animationDrawable.start();
		String param = pathCouseList(1);
		H.doGet(Config.getCourseInfoURL() + param,courseListCallBack);
	}

	/*
	 * 下拉刷新调用
	 */
	private void reLoadCourse() {
		noInternetView.setVisibility(View.GONE);	
		topLayout.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes dealData clear courseList before adding the results.
		currentPage = 1;
		String param = pathCouseList(currentPage);
		currentOperation = REFRESH_DATA_FINISH;
		H.doGet(Config.getCourseInfoURL() + param,courseListCallBack);
	}

	/*
	 * 加载更多调用
	 */
	private void loadMoreCourseData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// The page is advanced before the request, and the reload handler in onError steps it back
		// first. For example, if page 3 fails, a reload sets the page to 2 and loadMoreCourseData
		// requests 3 again.
		currentPage++;
		Log.i(TAG, "loadMoreCourseData page--->" + currentPage);
		String param = pathCouseList(currentPage);
		currentOperation = LOAD_DATA_FINISH;
		H.doGet(Config.getCourseInfoURL() + param ,courseListCallBack);
	}
	
	protected HCallback.HCacheCallback courseListCallBack = new HCallback.HCacheCallback(){
        @Override
        public void onError(CBase call, String cache, Throwable error) throws Exception {
            // Finishes the pending indicator, swaps the list area for noInternetView, and
            // registers a reload action that repeats the last operation once a connection is
            // available.
            L.debug("cache------>"+cache);
            if (currentOperation == LOAD_DATA_FINISH) {
                courseListView.onLoadMoreComplete();
            }
            if (currentOperation == REFRESH_DATA_FINISH) {
                courseListView.onRefreshComplete();
            }
            if (courseList.size() == courseTotal) {
                courseListView.setCanLoadMore(false);
            }
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {

                @Override
                public void onReload() {
                    Log.i(TAG, "onReload page--->" + currentPage);
                    if (InternetUtil.hasInternet(CourseListActivity.this)) {
                        if (currentOperation == LOAD_DATA_FINISH) {
                            // Page 1 is never decremented, so a reload after a failed page 1 still
                            // requests page 2.
                            if (1 != currentPage) {
                                currentPage--;
                            }
                            loadMoreCourseData();
                        } else if (currentOperation == REFRESH_DATA_FINISH) {
                            reLoadCourse();
                        } else {
                            reLoadCourse();
                        }
                    } else {
                        Tools.showToast(CourseListActivity.this, "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }
        
        @Override
        public void onSuccess(CBase call, HResp response, String data) throws Exception {
            dealData(data);
        }

        public void dealData(String data){
            String dataJson = null;
            Gson gson = new Gson();
            ArrayList<Course> resultList = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Code 0 means success: the course array is read from "data" and the total from
                // "pa.total". Any other code shows the server's "msg" as a toast and adds nothing.
                if (jsonObject.getInt("code") == 0) {
                    dataJson = jsonObject.get("data").toString();
                    courseTotal = jsonObject.getJSONObject("pa").getInt("total");
                }else{
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(context, msg);
                }
            if (dataJson != null) {
                resultList = gson.fromJson(dataJson,
                        new TypeToken<ArrayList<Course>>() {
                        }.getType());
            }
           
            // Page 1 replaces the list and later pages append to it. If parsing throws, courseList
            // keeps its previous contents.
            if (currentPage == 1) {
                courseList.clear();
            }
            if (resultList != null) {
                courseList.addAll(resultList);
            }
      
            } catch(Exception e){
                L.warn("解析课程列表json数据失败", e);
            }
            if (courseList != null) {
                courseAdapter.changeCourseList(courseList);
            }
            courseAdapter.notifyDataSetChanged();

            // Example: total 23 with page size 10 gives sizes 10, 20 and 23 after pages 1 to 3,
            // and load-more turns off after page 3.
            if (courseList.size() == courseTotal) {
                courseListView.setCanLoadMore(false);
            }

            if (currentOperation == LOAD_DATA_FINISH) {
                courseListView.onLoadMoreComplete();
            }
            if (currentOperation == REFRESH_DATA_FINISH) {
                courseListView.onRefreshComplete();
            }
            
            // Stops the animation started in asynLoadCourse.
            animationDrawable.stop();
            animationLoading.setVisibility(View.GONE);
        
        }
	};

	public PopupWindow getPopuWindow() {
		return leftpopupWindow;
	}

	/**
	 * On dismiss, the chips are rebuilt from choiceItem, skipping filters that are unset or set to
	 * "全部". Then page 1 is reloaded and the grid visibility is updated for the new chip count.
	 */
	private class LeftPopupWindowDissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			Set<String> keySet =choiceItem.keySet();
			choiceItemKey.clear();
			for (String key : keySet){
				if (choiceItem.get(key) != null && !choiceItem.get(key).equals("全部")) {
					choiceItemKey.add(key);
				}
			}
		choiceAdapter.changeChoiceItem(choiceItemKey);
		currentPage = 1;
		asynLoadCourse();
		deleteGridView();
		choiceAdapter.notifyDataSetChanged();
		}
	}

}
