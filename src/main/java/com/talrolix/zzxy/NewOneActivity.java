/*
 * Builds a screen for creating an entry with text and up to four photos, optionally sent to a
 * class and chosen students, and uploads it through UploadUtil. init reads the ItemData extra. For
 * grid id "57" it hides the class and student buttons. Otherwise it fetches the class list into
 * handler2, which fills mItems and ids for initClassInfo; selectStudent fetches students, whose
 * JSON reaches handler's code 0 branch, and the popup there sets students_ids. Photos come in
 * through onActivityResult (one path via picPath) or onNewIntent (a list). submit validates and
 * sends 273 to handler, which runs toUploadFile; onUploadDone reports 276 or 275 back to handler.
 * photoList, data, students_ids and itemData are shared across these steps.
 */
package com.talrolix.zzxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.adapter.PhotoGridAdapter;
import com.talrolix.base.BaseActivity;
import com.talrolix.dialog.CustomMultipleChoiceView;
import com.talrolix.photoview.NoScrollGridView;
import com.talrolix.tools.GetRequest;
import com.talrolix.tools.ItemData;
import com.talrolix.tools.UploadUtil;
import com.talrolix.tools.Util;
import com.talrolix.view.ContainsEmojiEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOneActivity extends BaseActivity implements
		UploadUtil.OnUploadProcessListener, OnItemLongClickListener {
	/**
	 * Request code used by add() when opening SelectPicActivity and checked again in
	 * onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	private static final int RESULT_OK = 0;
	private NoScrollGridView gridView;
	private List<String> photoList;
	private ContainsEmojiEditText context;
	private PhotoGridAdapter photoGridAdapter;
	/**
	 * Carries the picked path from onActivityResult to handler's code 1 branch, which reads it
	 * after the message is delivered.
	 */
	public static String picPath = null;
	private Intent intent;
	private ItemData itemData;
	private TextView title;
	Button selectClass;
	Button classinfo;
	private TextView submit;
	private ProgressDialog progressDialog;
	private List<NameValuePair> parms;
	private List<NameValuePair> workParms;
	private List<NameValuePair> stuParms;
	private String submitContext;
	/**
	 * Set in onCreate to the base URL plus the upload script name; used by toUploadFile for every
	 * grid id except "57".
	 */
	private static String requestURL;
	private CustomMultipleChoiceView mutipleChoiceView;
	private PopupWindow stationSelectDialog;
	/**
	 * Comma-joined students_id values chosen in the popup, for example "5,9"; null until a choice
	 * is made.
	 */
	String students_ids;
	/**
	 * Class names, index-aligned with ids, filled by handler2 and shown by initClassInfo.
	 */
	String[] mItems;
	private TextView delectPhoto;
	String[] ids;
	/**
	 * Reused by both the class list (handler2) and the student list (handler code 0); each fill
	 * clears it first, so it holds whichever list arrived last.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 添加图片
				boolean hasUpdate = false;
				// A path already in the list is ignored; a new one is refused once four photos are
				// held.
				if (!photoList.contains(picPath)) {
					if (photoList.size() == 4) {
						Toast.makeText(NewOneActivity.this,
								"最多可添加4张图片。", Toast.LENGTH_LONG).show();
					} else {
						photoList.add(picPath);
						hasUpdate = true;
					}
				}
				if (photoList.size() != 0) {
					delectPhoto.setVisibility(View.VISIBLE);
				}
				if (hasUpdate)
					photoGridAdapter.notifyDataSetChanged();
			} else if (msg.what == 273) {
				toUploadFile();
			} else if (msg.what == 0) {
				JSONArray obj = (JSONArray) msg.obj;
				data.clear();
				// Walks the array from last to first, so data and the popup list the students in
				// reverse of the server order, and popup positions map to this reversed order.
				for (int i = obj.length() - 1; i >= 0; i--) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject item;
					try {
						item = obj.getJSONObject(i);
						map.put("students_name", item.getString("students_name"));
						map.put("students_id", item.getString("students_id"));
						data.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showMutiChoiceDialog(data);
			} else if (msg.what == 274)
				Toast.makeText(getApplicationContext(), R.string.wifi_remind,
						Toast.LENGTH_LONG).show();

			else if (msg.what == 276) {
				Toast.makeText(getApplicationContext(), "新建成功",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "新建失败！",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Callback for the student list request: code 1 means no data; every other code is passed
	 * straight to handler.handleMessage, so 0 opens the popup and 274 shows the network message.
	 */
	private Handler studentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(NewOneActivity.this, R.string.no_data,
						Toast.LENGTH_LONG).show();
			} else {
				handler.handleMessage(msg);
			}
		}
	};
	/**
	 * Callback for the class list request started in init.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONArray obj = (JSONArray) msg.obj;
				data.clear();
				for (int i = 0; i < obj.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject item;
					try {
						item = obj.getJSONObject(i);
						map.put("classes_name", item.getString("classes_name"));
						map.put("classes_id", item.getString("classes_id"));
						data.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Copies names and ids into parallel arrays so that the index chosen in
				// initClassInfo gives both the label and the id.
				mItems = new String[data.size()];
				ids = new String[data.size()];
				for (int i = 0; i < data.size(); i++) {
					mItems[i] = "" + data.get(i).get("classes_name");
					ids[i] = "" + data.get(i).get("classes_id");
				}
			} else if (msg.what == 274) {
				Toast.makeText(NewOneActivity.this, R.string.wifi_remind,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				Toast.makeText(NewOneActivity.this, R.string.no_data,
						Toast.LENGTH_LONG).show();
			}
		}
	};
	private Handler workHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Util.PostRequest(requestURL, workParms, workHandler,
						NewOneActivity.this);
			} else if (msg.what == 1) {
				Toast.makeText(NewOneActivity.this, R.string.no_data,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 274) {
				Toast.makeText(NewOneActivity.this, R.string.wifi_remind,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Must run after setContentView, since it looks up views; the "itemData" extra must be
	 * present, because its grid name and id are read without a check.
	 */
	public void init() {
		title = (TextView) findViewById(R.id.title);
		intent = getIntent();
		itemData = intent.getParcelableExtra("itemData");
		classinfo = (Button) findViewById(R.id.select_student);
		delectPhoto = (TextView) findViewById(R.id.delect_photo);
		selectClass = (Button) findViewById(R.id.selectClass);
		gridView = (NoScrollGridView) findViewById(R.id.gridView);
		context = (ContainsEmojiEditText) findViewById(R.id.newone_edit);
		submit = (TextView) findViewById(R.id.submit);
		photoList = new ArrayList<String>();
		photoGridAdapter = new PhotoGridAdapter(photoList, this, 0);
		gridView.setAdapter(photoGridAdapter);
		gridView.setOnItemLongClickListener(this);
		context.addTextChangedListener(mTextWatcher);
		title.setText(itemData.getGridName());
		submit.setVisibility(View.VISIBLE);
		// Grid "57" has no class or student choice, so the class list is not fetched and initParms
		// is not run here.
		if (itemData.getGridId().equals("57")) {
			classinfo.setVisibility(View.GONE);
			selectClass.setVisibility(View.GONE);
		} else {
			initParms();
			Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()),
					NewOneActivity.this.parms, handler2,
					NewOneActivity.this);
		}
	}

	/**
	 * Builds three parameter lists from the current itemData; the same role pair object is added
	 * to all three.
	 */
	private void initParms() {
		parms = new ArrayList<NameValuePair>();
		NameValuePair infoId;
		infoId = new BasicNameValuePair("infoId", "97");
		NameValuePair id;
		NameValuePair sessionid;
		NameValuePair roleId;
		id = new BasicNameValuePair("teachers_id", itemData.getStuId());
		sessionid = new BasicNameValuePair("session_id", itemData.getStuId());
		roleId = new BasicNameValuePair("role", itemData.getRole());
		parms.add(sessionid);
		parms.add(infoId);
		parms.add(id);
		parms.add(roleId);
		// 获取学生列表
		stuParms = new ArrayList<NameValuePair>();
		NameValuePair stuInfoId;

		stuInfoId = new BasicNameValuePair("infoId", "100");
		NameValuePair stuId;
		NameValuePair stuSessionid;
		// The class id is read when this runs, so selectStudent calls initParms again to pick up a
		// class chosen through initClassInfo, which calls setClassId.
		stuId = new BasicNameValuePair("classes_id", itemData.getClassId());
		stuSessionid = new BasicNameValuePair("session_id", itemData.getStuId());
		stuParms.add(stuInfoId);
		stuParms.add(stuId);
		stuParms.add(stuSessionid);
		stuParms.add(roleId);

		// 上传表单信息
		workParms = new ArrayList<NameValuePair>();
		NameValuePair workinfoId;
		NameValuePair workid;
		NameValuePair worktid;
		NameValuePair workcid;
		NameValuePair worksid;
		NameValuePair workstu_ids;
		workinfoId = new BasicNameValuePair("type_id", itemData.getGridId());
		// The body is taken from the edit box at the moment this runs.
		workid = new BasicNameValuePair("body", context.getText().toString());
		worktid = new BasicNameValuePair("creater_id", itemData.getStuId());
		workcid = new BasicNameValuePair("classes_id", itemData.getClassId());
		worksid = new BasicNameValuePair("schools_id", itemData.getSchoolId());
		workstu_ids = new BasicNameValuePair("students_ids", students_ids);
		workParms.add(workinfoId);
		workParms.add(workid);
		workParms.add(worktid);
		workParms.add(workcid);
		workParms.add(worksid);
		workParms.add(workstu_ids);
		workParms.add(roleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_one);
		// The URL is built before init so it is ready for any later upload.
		requestURL = GetRequest.getUrls(getApplicationContext())
				+ "supplementary_upload.php";
		init();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后......");
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents carrying code 100 hold a "paths" list; others are ignored.
		if (intent.getIntExtra("code", -1) == 100) {
			ArrayList<String> selectPhotoPaths = intent
					.getStringArrayListExtra("paths");
			boolean hasUpdate = false;

			// Skips paths already added and stops at four: with three photos held and three new
			// paths, the first is added, the second triggers the toast and the loop ends.
			for (String path : selectPhotoPaths) {
				if (photoList.contains(path))
					continue;
				if (photoList.size() == 4) {
					Toast.makeText(NewOneActivity.this, "最多可添加4张图片。",
							Toast.LENGTH_LONG).show();
					break;
				}
				photoList.add(path);
				hasUpdate = true;
			}
			if (photoList.size() != 0) {
				delectPhoto.setVisibility(View.VISIBLE);
			}
			// The grid is refreshed only when at least one path was really added.
			if (hasUpdate)
				photoGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Qualified with Activity, so this uses the platform result constant, not this class's own
		// RESULT_OK field.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			handler.sendEmptyMessage(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Deletes characters just before the caret until the weighted length is at most 256. With
		// 256 CJK characters, typing one ASCII letter gives 256.5, which rounds to 257, so that
		// letter is removed.
		public void afterTextChanged(Editable s) {
			editStart = context.getSelectionStart();
			editEnd = context.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			context.removeTextChangedListener(mTextWatcher);
			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			// 因为是中英文混合，单个字符而言，所占的字节长度是不同的
			while (calculateLength(s.toString()) > 256) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Puts the caret where the trimmed text now ends, so it sits after the last character
			// that was kept.
			context.setSelection(editStart);

			// 恢复监听器
			context.addTextChangedListener(mTextWatcher);
		}
	};

	/**
	 * Files are keyed "0" to "n-1" in photoList order; after the loop count equals the photo
	 * count, and that value is sent as "count" for the non-"57" case.
	 */
	private void toUploadFile() {
		int count = 0;
		HashMap<String, String> fileMap = new HashMap<String, String>();
		for (count = 0; count < photoList.size(); count++)
			fileMap.put("" + count, photoList.get(count));
		// Dismissed in onUploadDone once UploadUtil reports the result.
		progressDialog.show();
		String fileKey = "file";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		// Grid "57" posts only body, type, id and role to the item URL; other grids post the
		// class, school and selected students to requestURL.
		if (itemData.getGridId().equals("57")) {
			params.put("body", context.getText().toString());
			params.put("type_id", itemData.getGridId());
			params.put("id", itemData.getStuId());
			params.put("role", itemData.getRole());
			uploadUtil.uploadFile(fileMap, fileKey, GetRequest
					.getItemUrl(getApplicationContext()), params,
					NewOneActivity.this);
		} else {
			params.put("body", context.getText().toString());
			params.put("type_id", itemData.getGridId());
			params.put("creater_id", itemData.getStuId());
			params.put("classes_id", itemData.getClassId());
			params.put("schools_id", itemData.getSchoolId());
			// Sends the class button's label, which initClassInfo sets to the chosen class name.
			params.put("Remark", classinfo.getText().toString());
			params.put("session_id", itemData.getStuId());
			params.put("students_ids", students_ids);
			params.put("count", count + "");
			uploadUtil.uploadFile(fileMap, fileKey, requestURL, params,
					NewOneActivity.this);
		}
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * The picked photo comes back through onActivityResult with request code TO_SELECT_PHOTO.
	 */
	public void add(View view) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		startActivityForResult(intent, TO_SELECT_PHOTO);
	}

	/**
	 * Only the network is checked here; the class names come from the list fetched in init.
	 */
	public void selectClass(View v) {
		if (Util.isNetworkAvailable(this)) {
			initClassInfo();
		} else {
			Toast.makeText(this, R.string.wifi_remind, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Rebuilds the parameters first so the request uses the class id chosen most recently.
	 */
	public void selectStudent(View view) {
		initParms();
		Util.PostRequest(GetRequest.getItemUrl(getApplicationContext()),
				NewOneActivity.this.stuParms, studentHandler, NewOneActivity.this);
	}

	/**
	 * isFastDoubleClick guards against a second tap starting a second upload.
	 */
	public void submit(View view) {
		if (!Util.isFastDoubleClick())
			if (itemData.getGridId().equals("57")) {
				submitContext = context.getText().toString();
				try {
					// The encoded text is used here only for the emptiness check and the log; the
					// upload itself reads the raw text from the edit box again.
					submitContext = URLEncoder.encode(submitContext, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e("replyContext", submitContext);
				if (submitContext.trim().equals("") || submitContext.trim()==null) {
					new AlertDialog.Builder(this).setTitle("提示")
							.setMessage("请输入提交内容")
							.setPositiveButton("确定", null).show();
				} else
					if (Util.isNetworkAvailable(this)) {
					handler.sendEmptyMessage(273);
				} else {
					Toast.makeText(this, R.string.wifi_remind,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (classinfo.getText().toString().equals("选择学生")) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("请选择班级").setPositiveButton("确定", null)
						.show();
			} else if (context.getText().toString().equals("")) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("请输入正文内容").setPositiveButton("确定", null)
						.show();
			} else {
				if (Util.isNetworkAvailable(this)) {
					handler.sendEmptyMessage(273);
				} else {
					Toast.makeText(this, R.string.wifi_remind,
							Toast.LENGTH_LONG).show();
				}
			}
	}

	/**
	 * Builds the popup only on the first call and then just shows it again; the listener reads the
	 * same data list object that handler refills in place.
	 */
	private void showMutiChoiceDialog(final ArrayList<HashMap<String, Object>> data) {
		if (stationSelectDialog == null) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_multiplechoice, null);
			mutipleChoiceView = (CustomMultipleChoiceView) view
					.findViewById(R.id.CustomMultipleChoiceView);
			mutipleChoiceView.setData(data, null);
			// Every student starts selected, so confirming without changes picks the whole class.
			mutipleChoiceView.selectAll();
			mutipleChoiceView.setTitle("请选择学生");

			stationSelectDialog = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mutipleChoiceView
					.setOnSelectedListener(new CustomMultipleChoiceView.onSelectedListener() {
						@Override
						public void onSelected(
								SparseBooleanArray sparseBooleanArray) {
							// 返回选中的结果
							stationSelectDialog.dismiss();
							StringBuilder sb = new StringBuilder();
							// Appends the students_id of each position flagged true, then drops
							// the trailing comma: flags at 0 and 2 with ids "5" and "9" give
							// "5,9"; with none flagged the result is an empty string.
							for (int i = 0; i < sparseBooleanArray.size(); i++) {
								if (sparseBooleanArray.get(i)) {
									sb.append(data.get(i).get("students_id")
											+ ",");
								}
							}
							if (sb.length() > 0) {
								sb.deleteCharAt(sb.length() - 1);
							}
							students_ids = sb.toString();
						}
					});
			mutipleChoiceView
					.onSetSelectBackListener(new CustomMultipleChoiceView.onBackListener() {
						@Override
						public void onSelectBack() {
							stationSelectDialog.dismiss();
						}
					});
		}
		// Centred on screen, anchored to the view that has focus.
		stationSelectDialog.showAtLocation(getCurrentFocus(),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Closes the progress dialog opened in toUploadFile before the result is passed on.
		progressDialog.dismiss();
		Message msg = new Message();
		// Only HTTP 200 is reported as 276, which shows the success toast and closes the screen;
		// any other code shows the failure toast and keeps the entry.
		msg.what = responseCode == 200 ? 276 : 275;
		msg.obj = message;
		// Goes through handler so that the toast and finish() run on the handler's thread.
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

	/**
	 * Choosing an entry sets the button label and the class id in itemData; both are read later by
	 * initParms and toUploadFile.
	 */
	public void initClassInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择班级");

		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				classinfo.setText(mItems[which]);
				itemData.setClassId(ids[which]);
			}
		});
		builder.create().show();
	}

	/**
	 * 计算内容的长度，一个汉字、日文、韩文算1个字符长度，两个英文算1个字符长度；
	 * 
	 * @return 返回长度
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			// Code units from 1 to 126 count as half; 0, 127 and above count as one; the sum is
			// rounded half up. Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and "a" gives 0.5, which
			// rounds to 1.
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Removal happens only after confirmation; position refers to photoList, which the grid
		// adapter displays.
		new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("确实需要移除这张照片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoList.remove(position);
						photoGridAdapter.notifyDataSetChanged();
						// The delete label is hidden once the last photo is removed.
						if (photoList.size() != 0) {
							delectPhoto.setVisibility(View.VISIBLE);
						} else {
							delectPhoto.setVisibility(View.GONE);
						}
					}
				}).setNegativeButton("取消", null).show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
