/*
 * Gives every screen a shared base that hides the window title and keeps a ParentDate across
 * recreation. It also offers helpers that start another activity with a Parcelable in the intent
 * extras. ParentDate goes under "userinfo", and ItemData goes under "itemData", which the
 * subclasses read back in their own init code.
 */
package com.talrolix.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talrolix.tools.ItemData;
import com.talrolix.tools.ParentDate;

public abstract class BaseActivity extends Activity {

	/**
	 * Set only through setParentDate; it stays null until a caller sets it, and a null value is
	 * what gets saved.
	 */
	private ParentDate parentDate;// 父类参数传递

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any subclass calls setContentView, because a window feature cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (null != savedInstanceState) {

			savedInstanceState.getParcelable("parentData");
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	public void setParentDate(ParentDate parentDate) {
		this.parentDate = parentDate;
	}

	// 重新创建恢复自身状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "parentData", the same key the restore paths read.
		outState.putParcelable("parentData", parentDate);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		savedInstanceState.getParcelable("parentData");

	}

	/**
	 * The target reads the ParentDate from the "userinfo" extra; the activity argument a is used
	 * only as the intent's context.
	 */
	public void PutBundle(Activity a, Class newa, ParentDate ParentData) {
		Intent intent = new Intent(a, newa);
		Bundle b = new Bundle();
		b.putParcelable("userinfo", ParentData);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 启动新的Activity，传递过去itemData
	 * @param a 当前Activity
	 * @param newa 要启动的Activity
	 * @param ItemData 传递过去的实体
	 */
	public void PutItemDataBundle(Activity a, Class newa, ItemData ItemData) {
		Intent intent = new Intent(a, newa);
		Bundle b = new Bundle();
		b.putParcelable("itemData", ItemData);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 启动新的Activity，传递过去itemData，可以回调 到OnActivityResult
	 * @param a 当前Activity
	 * @param newa 要启动的Activity
	 * @param item 传递过去的实体
	 * @param rescode 请求码
	 */
	public void PutItemDataBundleForresult(Activity a, Class newa,
			ItemData item,int rescode) {
		Intent intent = new Intent(a, newa);
		Bundle b = new Bundle();
		b.putParcelable("itemData", item);
		intent.putExtras(b);
		// rescode comes back in the caller's onActivityResult, so subclasses pick distinct codes
		// (for example 0 and 272) to tell results apart.
		startActivityForResult(intent, rescode);
	}

}
