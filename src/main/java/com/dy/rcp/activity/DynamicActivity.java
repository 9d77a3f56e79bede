/*
 * Screen that only inflates activity_dynamic_layout in onCreate, with no data loading, listeners
 * or other state.
 */
package com.dy.rcp.activity;

import android.os.Bundle;

import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;

public class DynamicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		 setContentView(R.layout.activity_dynamic_layout);
	}

	 

}
