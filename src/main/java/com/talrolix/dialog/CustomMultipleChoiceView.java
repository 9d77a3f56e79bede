/*
 * Builds its whole layout in code: a title, a multiple-choice ListView that takes the remaining
 * height, and a row of two equal-width buttons. setData fills the list from "students_name" and
 * applies the initial checks. "确定" hands a snapshot of every position's check state to the
 * selected listener, and "返回" only notifies the back listener. When a listener is unset, its
 * button does nothing further.
 */
package com.talrolix.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多选列表：标题、可勾选的学生名单、"返回"和"确定"按钮；确定时返回每个位置的勾选状态
 */
public class CustomMultipleChoiceView extends LinearLayout {

	public interface onSelectedListener {
		void onSelected(SparseBooleanArray sparseBooleanArray);
	}

	public interface onBackListener {
		void onSelectBack();
	}

	private final TextView title;
	private final ListView listView;
	private onSelectedListener selectedListener;
	private onBackListener backListener;

	public CustomMultipleChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		title = new TextView(context);
		title.setTextSize(18);
		addView(title);
		listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Height 0 with weight 1 makes the list fill the space between the title and the buttons,
		// so the buttons stay on screen however long the list is.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(context);
		Button back = new Button(context);
		back.setText("返回");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onSelectBack();
				}
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new array is built on each tap, with an entry for every position, unchecked
				// ones included; for example, three rows with only the second checked give
				// {0:false, 1:true, 2:false}.
				SparseBooleanArray checked = new SparseBooleanArray();
				for (int i = 0; i < listView.getCount(); i++) {
					checked.put(i, listView.isItemChecked(i));
				}
				if (selectedListener != null) {
					selectedListener.onSelected(checked);
				}
			}
		});
		buttons.addView(back, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons);
	}

	/**
	 * @param checked 各条目初始的勾选状态，可为null
	 */
	public void setData(ArrayList<HashMap<String, Object>> data, boolean[] checked) {
		listView.setAdapter(new SimpleAdapter(getContext(), data,
				android.R.layout.simple_list_item_multiple_choice, new String[] { "students_name" },
				new int[] { android.R.id.text1 }));
		// The states are applied after the adapter is set; a null array, or one with fewer entries
		// than rows, leaves the remaining rows at their default unchecked state.
		for (int i = 0; checked != null && i < checked.length; i++) {
			listView.setItemChecked(i, checked[i]);
		}
	}

	public void selectAll() {
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, true);
		}
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setOnSelectedListener(onSelectedListener listener) {
		selectedListener = listener;
	}

	public void onSetSelectBackListener(onBackListener listener) {
		backListener = listener;
	}
}
