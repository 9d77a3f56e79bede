/*
 * Reads the conversation from the MG extra and finishes at once when it is absent. Otherwise it
 * wires a download manager into the chat view, calls init, and applies the optional hide and
 * colour extras. The photo and file buttons start content pickers, and onActivityResult routes
 * their results by request code to the view's send methods. The view's receiver is unregistered on
 * destroy.
 */
package com.dy.imsa.msl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.util.IMDownloadManager;

import org.cny.awf.base.BaseAty;

/**
 * Chat screen of one conversation: MG (ImDbI.MsgG), optional isHide (no input bar, for
 * notifications) and color (the host's page theme).
 */
public class MslChatAty extends BaseAty implements View.OnClickListener {

	public static final String MG = "MG";
	public static final String IS_HIDE = "isHide";
	public static final String COLOR = "color";
	protected static final int REQ_IMG = 1, REQ_FILE = 2;

	protected MslChatView view;
	protected IMDownloadManager dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_aty);
		ImDbI.MsgG mg = (ImDbI.MsgG) getIntent().getSerializableExtra(MG);
		if (mg == null) {
			finish();
			// The early return leaves view null, which is why onDestroy checks it.
			return;
		}
		view = (MslChatView) findViewById(R.id.msl_chat_rview);
		findViewById(R.id.msl_chat_back_btn).setOnClickListener(this);
		findViewById(R.id.msl_chat_tool_send_photo).setOnClickListener(this);
		dm = new IMDownloadManager(this);
		view.setIMDownloadManager(dm);
		view.init(mg);
		findViewById(R.id.msl_chat_tool_send_file).setOnClickListener(this);
		if (getIntent().getBooleanExtra(IS_HIDE, false)) {
			view.hideBottom();
		}
		// Any non-empty COLOR switches to the blue top bar; the value itself is not read.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(COLOR))) {
			view.setTopBarColorBlue();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.msl_chat_back_btn) {
			finish();
		} else {
			boolean img = v.getId() == R.id.msl_chat_tool_send_photo;
			Intent it = new Intent(Intent.ACTION_GET_CONTENT);
			it.setType(img ? "image/*" : "*/*");
			startActivityForResult(it, img ? REQ_IMG : REQ_FILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQ_IMG) {
			view.sendImg(data.getData(), null);
		} else if (requestCode == REQ_FILE) {
			view.sendFile(data.getData(), data.getData().getPath());
		}
	}

	@Override
	protected void onDestroy() {
		if (view != null) {
			view.unregRec();
		}
		super.onDestroy();
	}
}
