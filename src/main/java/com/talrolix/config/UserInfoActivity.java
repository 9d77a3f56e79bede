/*
 * Shows the user's details as a list: init reads the "userinfo" ParentDate, stores it through
 * setParentDate and hands its getUserInfos result to a UserInfoAdapter on the ListView.
 */
package com.talrolix.config;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolix.adapter.UserInfoAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.tools.ParentDate;
import com.talrolix.zzxy.R;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity {

	private ParentDate parentDate;
	
	private UserInfoAdapter adapter;

	private TextView title; 

	private ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		init();
	}

	private void init() {
		parentDate = getIntent().getParcelableExtra("userinfo");
        setParentDate(parentDate);
		title = (TextView)findViewById(R.id.title); 
		title.setText("用户信息");
		// The ListView id comes from the com.dy.rcpsdk resource class, so the layout must use that
		// id or the lookup returns null.
		list = (ListView) findViewById(com.dy.rcpsdk.R.id.list);
		adapter = new UserInfoAdapter(UserInfoActivity.this,
				parentDate.getUserInfos());
		list.setAdapter(adapter);

	}

	public void back(View view) {
		this.finish();
	}

}
