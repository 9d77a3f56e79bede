/*
 * Shows a group chat's study-group page. onCreate reads the mg and myId extras, titles the page
 * from mg, hides the course block and calls load. load fetches the group info with gid and token
 * and, on code 0, parses data into GrpInfo. show then fills and reveals the course block and
 * builds one MemberAdapter per member grid; the adapter is also the grid's click listener. onClick
 * handles the back button, opens the chat-record search with mg, and opens the course detail once
 * a course has loaded.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.Course;
import com.dy.imsa.bean.Rinfo;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;

/**
 * Study-group page of a group chat ("mg", the caller's id "myId"): the group's course, its teachers
 * and students (a tap chats with one), and its chat records.
 */
public class MslChatGroupAty extends BaseAty implements View.OnClickListener {

	/** data of SRV-I get-grp-info. */
	static class GrpInfo {
		/**
		 * Filled by Gson from the keys course, teachers and students.
		 */
		Course course;
		List<Rinfo> teachers;
		List<Rinfo> students;
	}

	protected ImDbI.MsgG mg;
	protected String myId;
	protected Course course;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_group_view);
		// mg must be present: its alias_g is read on the next line.
		mg = (ImDbI.MsgG) getIntent().getSerializableExtra("mg");
		myId = getIntent().getStringExtra("myId");
		((TextView) findViewById(R.id.msl_chat_group_title_tv)).setText(mg.alias_g);
		findViewById(R.id.msl_chat_group_back_iv).setOnClickListener(this);
		findViewById(R.id.msl_chat_group_course_chat_record).setOnClickListener(this);
		findViewById(R.id.msl_chat_group_course_now_layout).setOnClickListener(this);
		// Hidden until show finds a course, so an empty block never appears.
		findViewById(R.id.msl_chat_group_course_now_layout).setVisibility(View.GONE);
		load();
	}

	protected void load() {
		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("gid", mg.id_g));
		args.add(new BasicNameValuePair("token", AppUserData.getToken()));
		H.doGet(UrlConfig.getStudyGroupUrl(), args, new HCallback.HCacheCallback() {
			@Override
			public void onSuccess(CBase c, HResp res, String data) throws Exception {
				JSONObject obj = new JSONObject(data);
				// A non-zero code shows a toast and leaves the page empty. A missing code key
				// makes getInt throw out of onSuccess.
				if (obj.getInt("code") != 0) {
					Toast.makeText(MslChatGroupAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// data is re-read as a string and parsed by Gson into the nested beans.
				show(new Gson().fromJson(obj.getString("data"), GrpInfo.class));
			}

			@Override
			public void onError(CBase c, String cache, Throwable err) throws Exception {
				Toast.makeText(MslChatGroupAty.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void show(GrpInfo gi) {
		// Kept for onClick; it stays null until a response with a course arrives.
		course = gi.course;
		if (course != null) {
			findViewById(R.id.msl_chat_group_course_now_layout).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.msl_chat_group_course_now_iv)).setUrl(course.getFirstImageUrl());
			((TextView) findViewById(R.id.msl_chat_group_course_now_name_tv)).setText(course.getName());
			((TextView) findViewById(R.id.msl_chat_group_course_now_teacher_tv)).setText(course.getUserName());
			((TextView) findViewById(R.id.msl_chat_group_course_now_price_tv))
					.setText(course.getTeachPrice() > 0 ? "￥" + course.getTeachPrice() : "免费");
			((TextView) findViewById(R.id.msl_chat_group_course_now_study_count_tv)).setText(course.getJoinCnt() + "人学习");
		}
		// Teachers and students use the same adapter class and the same item layout.
		grid(R.id.msl_chat_group_course_teacher_gridview, gi.teachers);
		grid(R.id.msl_chat_group_course_student_gridview, gi.students);
	}

	protected void grid(int id, List<Rinfo> members) {
		GridView gv = (GridView) findViewById(id);
		// A null member list becomes empty, so getCount never fails.
		MemberAdapter ma = new MemberAdapter(this, members == null ? new ArrayList<Rinfo>() : members);
		gv.setAdapter(ma);
		// The adapter doubles as the click listener, so clicks index the same list it shows.
		gv.setOnItemClickListener(ma);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.msl_chat_group_back_iv) {
			finish();
		} else if (id == R.id.msl_chat_group_course_chat_record) {
			Intent it = new Intent(this, MslChatRecordSearchAty.class);
			it.putExtra(MslChatRecordSearchAty.TARGET_MSG, mg);
			startActivity(it);
		} else if (id == R.id.msl_chat_group_course_now_layout && course != null) {
			Intent it = new Intent();
			it.putExtra("id", course.getId());
			it.putExtra("slide", true);
			it.setClassName(this, "com.dy.rcp.activity.CourseDetailActivity");
			startActivity(it);
		}
	}

	class MemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		Context ctx;
		List<Rinfo> ms;

		MemberAdapter(Context ctx, List<Rinfo> ms) {
			this.ctx = ctx;
			this.ms = ms;
		}

		@Override
		public int getCount() {
			return ms.size();
		}

		@Override
		public Object getItem(int position) {
			return ms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				// Recycled views are rebound with both the portrait URL and the alias.
				v = LayoutInflater.from(ctx).inflate(R.layout.msl_chat_group_course_teacher_grid_item, parent, false);
			}
			Rinfo ri = ms.get(position);
			((ImageView) v.findViewById(R.id.msl_chat_group_teacher_grid_item_portrait)).setUrl(ri.img);
			((TextView) v.findViewById(R.id.msl_chat_group_teacher_grid_item_tv)).setText(ri.alias);
			return v;
		}

		/**
		 * Chats with the tapped member, unless it is the user.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Rinfo ri = ms.get(position);
			// Compares the r field with the myId extra; a match does nothing.
			if (ri.r.equals(myId)) {
				return;
			}
			String msg = IM.startChat(ctx, ri.r, new MslChatAtyStarter(ctx));
			// An empty string means the request reached the IM service; any other text, such as
			// NOT_READY, is shown as a toast.
			if (!msg.isEmpty()) {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
