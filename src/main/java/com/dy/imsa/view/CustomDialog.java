/*
 * Shows a no-title dialog with a title, optional text, an optional extra view and two buttons. The
 * setters only store values, and onCreate applies them to the inflated layout, so they must be
 * called before the dialog is first created. Calls made afterwards do not reach the widgets. A
 * negative button with no text falls back to cancelling the dialog. A positive button with no text
 * gets no listener.
 */
package com.dy.imsa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;

public class CustomDialog extends Dialog implements
		android.view.View.OnTouchListener {

	private RelativeLayout dialogView;
	private View view;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView mNegativeButton;
	private TextView mPositiveButton;
	private String title;
	private String text;
	private String mPositiveButtonText;
	private String mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;
	/**
	 * Cancels the dialog. onCreate attaches it to the negative button when no negative text was
	 * set.
	 */
	private View.OnClickListener mDefaultNegativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
		}
	};

	public CustomDialog(Context context) {
		super(context, R.style.NoTitleDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		dialogView = (RelativeLayout) findViewById(R.id.dialog_custom_view);
		titleTextView = (TextView) findViewById(R.id.dialog_custom_title);
		contentTextView = (TextView) findViewById(R.id.dialog_custom_content);
		mNegativeButton = (TextView) findViewById(R.id.dialog_custom_button_negative);
		mPositiveButton = (TextView) findViewById(R.id.dialog_custom_button_positive);
		// onTouch returns false, so touches are not consumed and the buttons' click listeners
		// still fire.
		mNegativeButton.setOnTouchListener(this);
		mPositiveButton.setOnTouchListener(this);
		
		// The caller's view is added into the layout's RelativeLayout container after inflation.
		if (view != null) {
			dialogView.addView(view);
		}
		if (title != null) {
			titleTextView.setText(title);
		}
		// With no text the content view is GONE, so it takes no space in the layout.
		if (text != null) {
			contentTextView.setText(text);
			contentTextView.setVisibility(View.VISIBLE);
		} else {
			contentTextView.setVisibility(View.GONE);
		}
		// The text and the listener are applied together. A null listener passed with the text
		// leaves the button with no click action.
		if (mNegativeButtonText != null) {
			mNegativeButton.setText(mNegativeButtonText);
			mNegativeButton.setOnClickListener(mNegativeButtonListener);
		}
		else{
			// Without negative text the button keeps the layout's label and cancels the dialog
			// when tapped.
			mNegativeButton.setOnClickListener(getDefaultNegativeListener());
		}
		// There is no fallback here, so a positive button set without text keeps its layout label
		// and has no listener.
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
	 * This overloads Dialog's setTitle. A String argument selects this method, which only stores
	 * the title for onCreate.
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

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int id = view.getId();
		int action = event.getAction();
		if(id == R.id.dialog_custom_button_negative|| id == R.id.dialog_custom_button_positive){
			switch (action) {
			default:
				break;
			}	
		}
		return false;
	}
}
