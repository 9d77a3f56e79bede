/*
 * A rounded red TextView that stays detached until show(). On the first show it picks a container:
 * the target itself if it is a RelativeLayout, else the target's FrameLayout parent, else a new
 * FrameLayout that takes the target's place in its parent. Before adding itself, it removes every
 * other BadgeView in that container.
 */
package com.talrolix.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 显示在目标控件右上角的红色数字气泡，show()时才挂到目标上；同一目标上只保留最后显示的一个
 */
public class BadgeView extends TextView {
	private final View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A large radius turns the background into a pill or a circle, whatever the width of the
		// text.
		bg.setCornerRadius(100);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad * 2, 0, pad * 2, 0);
	}

	public void show() {
		// Once the badge is attached, later calls only make it visible again.
		if (getParent() == null) {
			attach();
		}
		setVisibility(View.VISIBLE);
	}

	private void attach() {
		ViewGroup box;
		ViewGroup.LayoutParams lp;
		if (target instanceof RelativeLayout) {
			box = (ViewGroup) target;
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp = rlp;
		} else {
			ViewGroup parent = (ViewGroup) target.getParent();
			if (parent instanceof FrameLayout) {
				box = parent;
			} else {
				// 用FrameLayout包住目标控件，气泡叠加在其上
				box = new FrameLayout(getContext());
				// The target's index and layout params are read before removal, so the wrapper
				// takes exactly the target's slot and size.
				int index = parent.indexOfChild(target);
				ViewGroup.LayoutParams targetLp = target.getLayoutParams();
				parent.removeView(target);
				box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				parent.addView(box, index, targetLp);
			}
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		}
		for (int i = box.getChildCount() - 1; i >= 0; i--) {
			if (box.getChildAt(i) instanceof BadgeView) {
				box.removeViewAt(i);
			}
		}
		box.addView(this, lp);
	}
}
