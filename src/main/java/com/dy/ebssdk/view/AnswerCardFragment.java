/*
 * Shows the answer card for the current paper, submits every answer to the server, and moves the
 * pager to the first unanswered question. onCreateView inflates the root view or reuses it, takes
 * the pager from the hosting QuestionListActivity when none was passed in, and registers a
 * receiver that refreshes the list whenever an item-answered broadcast arrives. Submitting posts
 * the JSON from AnswerUtil together with the token and Paper.ansId. The subAnsback callback then
 * reports the outcome through the activity's handler and, depending on the server's "data" value,
 * opens the remarking or report screen and finishes the host. Answer state is shared through
 * static Paper fields, and the host must be a QuestionListActivity because of the casts.
 */
package com.dy.ebssdk.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.activity.RemarkingActivity;
import com.dy.ebssdk.activity.ReportActivity;
import com.dy.ebssdk.adapter.AnswerCardListAdapter;
import com.dy.ebssdk.config.ConfigForQP;
import com.dy.ebssdk.util.AnswerUtil;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lint warns about fragments with non-default constructors; this suppression covers the ViewPager
 * constructor below.
 */
@SuppressLint("ValidFragment")
public class AnswerCardFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private Button alltype_submit;
	private Button alltype_donext;
	private Context context;

	private AnswerCardListAdapter qtAnsCardListAdapter;
	private ListView allType_ListView;
	private ViewPager viewPager;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private final String TAG = "AnswerCardQuestionFragment";

	/**
	 * The pager given here is used as-is. When the no-argument constructor is used instead,
	 * onCreateView falls back to the host activity's choiceViewPager.
	 */
	public AnswerCardFragment(ViewPager vp) {
		viewPager = vp;
	}

	public AnswerCardFragment() {
	}

	private void initView(View rootView) {
		// This is the application context, not the activity, so the callbacks that start
		// activities with it must add FLAG_ACTIVITY_NEW_TASK.
		context = getActivity().getApplicationContext();
		allType_ListView = (ListView) rootView.findViewById(R.id.answercard_alltype_list);

		alltype_submit = (Button) rootView.findViewById(R.id.alltype_submit);
		alltype_donext = (Button) rootView.findViewById(R.id.alltype_donext);

		// 广播监听
		if (recordItemBroadcastReceiver == null) {
			recordItemBroadcastReceiver = new RecordItemBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Paper.RecordItemBroadcastReceiver);
			// 注册广播接受者即广播接收器
			rootView.getContext().registerReceiver(recordItemBroadcastReceiver, intentFilter);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.alltype_submit) {
			// 提交答案
			String data = AnswerUtil.GetPostJosn();
			logger.info("{}: {}", TAG, data);
			// what=4 goes to the host handler before the request is sent, so it precedes any
			// what=2 or what=5 sent by subAnsback.
			Message msg = Message.obtain();
			msg.what = 4;
			((QuestionListActivity) getActivity()).handler.sendMessage(msg);
			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("token", Dysso.getToken()));
			params.add(new BasicNameValuePair("a", data));
			params.add(new BasicNameValuePair("aId", String.valueOf(Paper.ansId)));
			logger.info("{}: {}", TAG, "start posting:" + String.valueOf(Paper.ansId));
			
			// Logs every request parameter, with the token's value replaced by "***".
			for(int i = 0;i<params.size();i++){
				Log.i("AAAAA", params.get(i).getName()+"  +++++++++++++++   "+("token".equals(params.get(i).getName()) ? "***" : params.get(i).getValue()));;
			}
			Log.i("ConfigForQP.subAnswer()", ConfigForQP.subAnswer());
			
			H.doPost(ConfigForQP.subAnswer(), params, subAnsback);
		}
		if (id == R.id.alltype_donext) {
			// 查找未完成题目并跳转未完成题目

			int index = -1;
			// Scans in answer-card order and stops at the first unanswered entry. Its abs field is
			// used as the pager position, so if entry 0 is answered and entry 1 has abs 3, the
			// pager shows page 3.
			for (int i = 0; i < Paper.answerCard.size(); i++) {
				if (!Paper.answerCard.get(i).isAnswered) {
					index = Paper.answerCard.get(i).abs;
					viewPager.setCurrentItem(Paper.answerCard.get(i).abs);
					break;
				}
			}
			// The index stays -1 only when every entry is answered, or when the card is empty.
			if (index == -1) {
				Tools.showToast(getActivity(), "所有题目已完成");
			}
		}

	}

	/**
	 * Result handler for the submit post. A nonzero code sends the server's msg as what=2 and then
	 * what=5. Code 0 branches on the data string, and any data value other than REMARKING or
	 * REMARKED takes neither branch, so nothing is shown or started.
	 */
	public HCallback.HCacheCallback subAnsback = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(final CBase cBase, HResp hResp, String obj) throws Exception {
			JSONObject jsonObject = new JSONObject(obj);
			Log.i("AAAAA", "subAnsback:" + obj);
			if (jsonObject.getInt("code") != 0) {
				Message  msg = Message.obtain();
				msg.what = 2;
				msg.obj = jsonObject.getString("msg");
				((QuestionListActivity) getActivity()).handler.sendMessage(msg);
				Message  msgg = Message.obtain();
				msgg.what = 5;
				((QuestionListActivity) getActivity()).handler.sendMessage(msgg);
				return;
			} else {
				if (jsonObject.getString("data").equals("REMARKING")) {
					Message  msg = Message.obtain();
					msg.what = 2;
					msg.obj = "答卷正在批改,暂时无法查看解析";
					((QuestionListActivity) getActivity()).handler.sendMessage(msg);
					Message  msgg = Message.obtain();
					msgg.what = 5;
					((QuestionListActivity) getActivity()).handler.sendMessage(msgg);

					Intent intent = new Intent();
					// NEW_TASK is required because context is the application context.
					// EXCLUDE_FROM_RECENTS keeps the started screen out of the recents list.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setClass(context, RemarkingActivity.class);
					context.startActivity(intent);
					getActivity().finish();
				} else if (jsonObject.getString("data").equals("REMARKED")) {
					Log.i("AAAAA", "start request getExplain");
					Log.i("AAAAA", ConfigForQP.getExplainUrl());
					// 上传成功后跳转report
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setClass(context, ReportActivity.class);
					context.startActivity(intent);
					getActivity().finish();

				}
			}
		}

		@Override
		public void onError(CBase cBase, String obj, Throwable e) throws Exception {
			// A transport failure gets the same what=2 then what=5 pair as a server error, but
			// with a fixed network message.
			Message  msg = Message.obtain();
			msg.what = 2;
			msg.obj = "网络连接失败，请检查网络后重试";
			((QuestionListActivity) getActivity()).handler.sendMessage(msg);

			msg = Message.obtain();
			msg.what = 5;
			((QuestionListActivity) getActivity()).handler.sendMessage(msg);
		}
	};

	// 广播监听
	RecordItemBroadcastReceiver recordItemBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view outlives view re-creation. It is detached from any previous parent before
		// being returned, because Android rejects adding a view that already has a parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ebs_answercard_question, null);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		if (viewPager == null) {
			viewPager = ((QuestionListActivity) getActivity()).choiceViewPager;
		}
		initView(rootView);
		// A fresh adapter is built on each onCreateView and attached to the list, and the
		// broadcast receiver refreshes this instance.
		qtAnsCardListAdapter = new AnswerCardListAdapter(getActivity());
		allType_ListView.setAdapter(qtAnsCardListAdapter);

		alltype_submit.setOnClickListener(this);
		alltype_donext.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		rootView.getContext().unregisterReceiver(recordItemBroadcastReceiver);
	}

	/** 监听Item答案填写的广播接收器 */
	public class RecordItemBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 拿到进度，更新UI
			int answerIndex;
			try {
				// A missing or non-numeric extra makes Integer.valueOf throw
				// NumberFormatException, and the broadcast is then ignored. The parsed index is
				// only logged; the whole list is invalidated so the adapter reads the answer state
				// again.
				answerIndex = Integer.valueOf(intent.getStringExtra("answerIndex"));
			} catch (NumberFormatException e) {
				return;
			}
			logger.info("{}: {}", TAG, "RecordItemBroadcastReceiver : " + answerIndex);
			if (qtAnsCardListAdapter != null) {
				qtAnsCardListAdapter.notifyDataSetInvalidated();
			}
		}
	}

}
