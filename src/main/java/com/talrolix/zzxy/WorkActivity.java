/*
 * Builds the home grid from the ParentDate passed in under "userinfo" and routes each tapped tile.
 * A tap copies the tile's map entries, together with the user's school, student, class, role and
 * area ids, into an ItemData. Tiles whose tradeIn is "1" open a PaySucceedDialog with that item.
 * Other tiles open the screen that screenOf picks for their gridId. The "me" button opens
 * ConfigActivity with the same ParentDate.
 */
package com.talrolix.zzxy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talrolix.adapter.GridHomeAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.classwork.ClassWorkActivity;
import com.talrolix.classwork.LookWorkWebviewActivity;
import com.talrolix.config.ConfigActivity;
import com.talrolix.dialog.PaySucceedDialog;
import com.talrolix.chengche.ChengcheActivity;
import com.talrolix.kaoqin.StuKaoQinActivity;
import com.talrolix.online.OnlineActivity;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.ParentDate;
import com.talrolix.tuijian.TuijianActivity;
import com.talrolix.view.ComprehensiveActivity;
import com.umeng.message.PushAgent;

import java.util.HashMap;

/**
 * 首页九宫格：点击板块按gridId打开对应页面；需要订阅(tradeIn为"1")的板块先提示去在线订阅
 */
public class WorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set on every creation, so it refers to the most recently created WorkActivity.
	 */
	public static Activity activityInstance;
	private ParentDate parentDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_work);
		activityInstance = this;
		// The extra must be present, because the following lines dereference parentDate without a
		// null check.
		parentDate = getIntent().getParcelableExtra("userinfo");
		setParentDate(parentDate);
		((TextView) findViewById(R.id.title)).setText(parentDate.getSchoolName());
		GridView grid = (GridView) findViewById(R.id.home_grid);
		grid.setAdapter(new GridHomeAdapter(this, parentDate.getGridList()));
		grid.setOnItemClickListener(this);
		findViewById(R.id.me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PutBundle(WorkActivity.this, ConfigActivity.class, parentDate);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter was built from this same list, so a grid position indexes the tapped tile's
		// map directly.
		HashMap<String, String> grid = parentDate.getGridList().get(position);
		ItemData item = new ItemData();
		item.setGridId(grid.get("id"));
		item.setGridName(grid.get("gridName"));
		item.setAllowAdd(grid.get("allowAdd"));
		item.setWebPath(grid.get("webPath"));
		item.setSchoolId(parentDate.getSchoolId());
		item.setStuId(parentDate.getStuId());
		item.setClassId(parentDate.getClassId());
		item.setRole(parentDate.getRole());
		item.setAreaId(parentDate.getArea_id());
		if ("1".equals(grid.get("tradeIn"))) {
			new PaySucceedDialog(this, 1, item).show();
		} else {
			PutItemDataBundle(this, screenOf(item.getGridId()), item);
		}
	}

	/** gridId对应的页面，其余板块都是通知类列表 */
	private static Class<?> screenOf(String gridId) {
		// A switch on a null String throws NullPointerException, so a tile without an "id" fails
		// here. For example, "1" and "3" both open ClassWorkActivity, while "2" or "6" fall to the
		// default.
		switch (gridId) {
		case "1":
		case "3":
			return ClassWorkActivity.class;
		case "4":
			return TuijianActivity.class;
		case "5":
			return ChengcheActivity.class;
		case "7":
			return LookWorkWebviewActivity.class;
		case "8":
			return SchoolXiaofeiActivity.class;
		case "9":
			return OnlineActivity.class;
		case "10":
			return StuKaoQinActivity.class;
		default:
			return ComprehensiveActivity.class;
		}
	}
}
