/*
 * A ProgressDialog set up in one constructor call with its style, message, indeterminate flag and
 * whether a touch outside cancels it. The shorter constructor defaults to the spinner style.
 */
package com.dy.ebssdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class KXDialog extends ProgressDialog
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public KXDialog(Context context, int ProgressStyle, String msg, boolean isIndeterminate, boolean cancel)
	{
		super(context);
		this.setProgressStyle(ProgressStyle);
		this.setMessage(msg);
		this.setIndeterminate(isIndeterminate);
		this.setCanceledOnTouchOutside(cancel);
	}

	public KXDialog(Context context, String msg, boolean isIndeterminate, boolean cancel)
	{
		this(context, STYLE_SPINNER, msg, isIndeterminate, cancel);
	}

	/**
	 * Changes the shown message after construction, including while the dialog is showing.
	 */
	public void setMsg(String msg)
	{
		setMessage(msg);
	}

}
