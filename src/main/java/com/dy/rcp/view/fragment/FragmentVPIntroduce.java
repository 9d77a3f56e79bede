/*
 * Shows a course's introduction sections as a vertical list, drawn by an adapter on a
 * LinearLayoutForListView root built in code. onCreateView reads the course id and reuses the root
 * view. onResume requests the introduction whenever the list is still empty, so a failed or empty
 * load is retried on each resume. The single callback parses the reply into courseIntroducetList
 * and rebinds the adapter; on error it empties the list, appends a no-network view and registers a
 * reload that rebuilds the root and fetches again.
 */
package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.VPIntroduceAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPIntroduce extends Fragment {
	
	private FragmentActivity context;
	private Logger L = LoggerFactory.getLogger(FragmentVPIntroduce.class);
	private LinearLayoutForListView rootView;
	
	private int courseId;
	private VPIntroduceAdapter introduceAdapter;
	public Dysso sso;
	/**
	 * Outlives view recreation; its emptiness decides whether onResume fetches.
	 */
	private ArrayList<CourseIntroduce> courseIntroducetList = new ArrayList<CourseIntroduce>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取课程id
		L.info("create FragmentIntroduce----------");
		// Defaults to 0 when the intent has no "id" extra.
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		// Must be assigned before initRootView, because the adapter is created with this context.
		context=getActivity();
		initRootView();
		// The reused root may still sit in an old container and has to be detached before it is
		// returned.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		H.CTX = getActivity().getApplicationContext();
		return rootView;
	}

	/**
	 * The view and adapter are created once; orientation and adapter binding are reapplied on
	 * every call, including reloads.
	 */
	private void initRootView() {
		if (rootView == null) {
			rootView = new LinearLayoutForListView(getActivity());
		}
		rootView.setOrientation(LinearLayoutForListView.VERTICAL);
		if(introduceAdapter==null){
			introduceAdapter=new VPIntroduceAdapter(context);
		}
		rootView.setAdapter(introduceAdapter);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the request repeats until a non-empty list has been stored.
		if(courseIntroducetList.size()==0){
			loadIntroduceData();
		}
	}
	
	private void loadIntroduceData() {
		// courseId is appended straight to the base URL and followed by a token query parameter;
		// the log line leaves the token out.
		H.doGet(Config.getCourseIntroduceURL() + courseId
				+ "&token=" + Dysso.getToken(), cdIntroduceCallBack);
		L.info("简介加载路径----------------------"+Config.getCourseIntroduceURL() + courseId);
	}
	
	
	/**
	 * One callback instance serves the first load and every reload.
	 */
	protected HCallback.HCacheCallback cdIntroduceCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data)
				throws Exception {
			dealData(data);

		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// Clearing the list means the next onResume fetches again.
			courseIntroducetList.clear();
			introduceAdapter.changeData(courseIntroducetList);
			rootView.setAdapter(introduceAdapter);
			View inflate = LayoutInflater.from(context).inflate(R.layout.activity_no_internet, null);		
			rootView.addView(inflate);
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						initRootView();
						loadIntroduceData();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}

				}
			}, rootView);
		}

		public void dealData(String data) {
			Gson gson = new Gson();
			// Stays null on a non-zero code or any exception, which tells the code below to keep
			// the previous data.
			ArrayList<CourseIntroduce> resultList=null;
			try {
				JSONObject jsonObject_al = new JSONObject(data);
				if (jsonObject_al.getInt("code") == 0) {
					String cdIntrodata = jsonObject_al.get("data").toString();
					 resultList = gson.fromJson(cdIntrodata,
							new TypeToken<ArrayList<CourseIntroduce>>() {
							}.getType());
				} else {
					String msg = jsonObject_al.get("msg").toString();
					Tools.showToast(context, msg);
				}
			} catch (JSONException e) {
				L.warn("解析服务端返回来的课程简介数据失败", e);
			} catch (Exception e) {
				L.warn("解析服务端返回来的课程简介数据失败", e);
			}
			if(resultList!=null){
				// Results replace the existing list. On a non-zero code or
				// a parse failure the list stays as it was.
				courseIntroducetList.clear();
				courseIntroducetList.addAll(resultList);
				introduceAdapter.changeData(courseIntroducetList);
				rootView.setAdapter(introduceAdapter);
			}
		}
	};

}
