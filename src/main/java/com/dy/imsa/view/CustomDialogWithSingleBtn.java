/*
 * Shows a no-title dialog with a title, optional text, an optional extra view and one positive
 * button. The setters store values that onCreate applies to the inflated single-button layout, so
 * they must be called before first creation. The cancel listener is only exposed through a getter.
 * This class never attaches it.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;

public class CustomDialogWithSingleBtn extends Dialog {

	private RelativeLayout dialogView;
	private View view;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView mPositiveButton;
	private String title;
	private String text;
	private String mPositiveButtonText;
	private View.OnClickListener mPositiveButtonListener;
	/**
	 * Cancels the dialog. Nothing in this class uses it, and callers get it through
	 * getDefaultNegativeListener.
	 */
	private View.OnClickListener mDefaultNegativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};

	public CustomDialogWithSingleBtn(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_single_btn);
		dialogView = (RelativeLayout) findViewById(R.id.dialog_custom_view);
		titleTextView = (TextView) findViewById(R.id.dialog_custom_title);
		contentTextView = (TextView) findViewById(R.id.dialog_custom_content);
		mPositiveButton = (TextView) findViewById(R.id.dialog_custom_button_positive);
		// The extra view is appended into the RelativeLayout container found in the single-button
		// layout.
		if (view != null) {
			dialogView.addView(view);
		}
		if (title != null) {
			titleTextView.setText(title);
		}
		// Content is hidden with GONE when no text was set.
		if (text != null) {
			contentTextView.setText(text);
			contentTextView.setVisibility(View.VISIBLE);
		} else {
			contentTextView.setVisibility(View.GONE);
		}
		// Without text the button keeps its layout label and gets no click listener.
		if (mPositiveButtonText != null) {
			mPositiveButton.setText(mPositiveButtonText);
			mPositiveButton.setOnClickListener(mPositiveButtonListener);
		}
	}

	public View.OnClickListener getDefaultNegativeListener() {
		return mDefaultNegativeListener;
	}

	/**
	 * Extra view of dialog
	 */
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * A String argument selects this overload rather than Dialog's setTitle, and it only stores
	 * the title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}
}
