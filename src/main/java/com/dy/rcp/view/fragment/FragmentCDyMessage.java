/*
 * Shows a fixed three-entry message menu (mentions, comments, likes) in a ListView inside a lazily
 * loaded fragment. onCreateView hides the host activity's top-bar selector, inflates or reuses the
 * root view, builds the menu adapter and sets isPrepared. lazyLoad returns unless both isPrepared
 * and the inherited isVisible flag are set.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.rcp.bean.MessageItem;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.adapter.FragmentCDyMessageAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class FragmentCDyMessage extends LazyFragment {

	private View rootView;
	private Context context;

	private ListView courseDynamicMessageLv;
	private FragmentCDyMessageAdapter fragmentCDyMessageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation; it needs the host activity's layout to contain this id, or
		// findViewById returns null and setVisibility throws.
		getActivity().findViewById(R.id.course_dyn_aty_topbar_selector)
				.setVisibility(View.GONE);
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.course_dynamic_message_fragment, container, false);
		}
		// The reused root view is detached from its old parent before being returned to a new
		// container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		context = getActivity();

		initView();
		initListener();

		// Set only after the list and adapter exist, so the lazyLoad guard passes only once views
		// are ready.
		isPrepared = true;
		return rootView;
	}

	private void initListener() {

		courseDynamicMessageLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

	}

	/**
	 * Entries pair a drawable id with a label; their insertion order fixes list positions 0 to 2.
	 */
	private void initView() {

		ArrayList<MessageItem> messageItemList = new ArrayList<MessageItem>();

		messageItemList.add(new MessageItem(
				R.drawable.course_dynamic_message_fragment_at, "@我的"));
		messageItemList.add(new MessageItem(
				R.drawable.course_dynamic_message_fragment_review, "评论"));
		messageItemList.add(new MessageItem(
				R.drawable.course_dynamic_message_fragment_good, "赞"));

		fragmentCDyMessageAdapter = new FragmentCDyMessageAdapter(
				getActivity(), messageItemList);

		courseDynamicMessageLv = (ListView) rootView
				.findViewById(R.id.course_dynamic_message_lv);
		courseDynamicMessageLv.setAdapter(fragmentCDyMessageAdapter);

	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
	}

	public boolean isPrepared;
}
