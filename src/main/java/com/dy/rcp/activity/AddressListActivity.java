/*
 * Hosts a single FragmentAddressList, placing a new instance into the activity_address_list_layout
 * container on every onCreate.
 */
package com.dy.rcp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.view.fragment.FragmentAddressList;
import com.dy.rcpsdk.R;

public class AddressListActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// 创建一个Fragment
		FragmentAddressList test = new FragmentAddressList();

		// 用这个Fragment替换布局内容
		ft.replace(R.id.activity_address_list_layout, test);
		// This commit is allowed even after the activity's state has been saved, accepting that
		// the change may not survive a state restore.
		ft.commitAllowingStateLoss();
	}
}
