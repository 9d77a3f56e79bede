/*
 * Shows the full text of one log file passed as the "file" Serializable extra. initData reads the
 * file on a pool thread into memory, decodes it as UTF-8 into text, and signals handler. The
 * handler is bound to the main thread and either copies text into the detail view or shows a
 * failure toast.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcpsdk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckLogDetailActivity extends Activity{

	protected static final int MSG_LOAD_SUCCESS=1;
	protected static final int MSG_LOAD_FAIL=0;
	private TextView back;
	private TextView detail;
	private File file;
	private String text="";
	private static final Logger L=LoggerFactory.getLogger(CheckLogDetailActivity.class);
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FAIL:
				Toast.makeText(getApplicationContext(), "读取失败！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOAD_SUCCESS:
				// text is assigned on the worker before the message is sent, so the main thread
				// sees the finished string here.
				detail.setText(text);
				Toast.makeText(getApplicationContext(), "读取成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file=(File) getIntent().getSerializableExtra("file");
		if (file==null) {
			finish();
		}
		setContentView(R.layout.check_log_detail);
		
		back=(TextView) findViewById(R.id.ic_check_log_detail_back);
		detail=(TextView) findViewById(R.id.check_log_detail_text);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckLogDetailActivity.this.finish();
			}
		});
		
		initData();
	}
	
	/**
	 * 根据文件找到内容
	 */
	public void initData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				Message msg=new Message();
				try {
					if (file.exists()) {
						//如果文件存在
						L.debug("found file");
						L.debug("file : {}",file.toString());
						FileInputStream fis=new FileInputStream(file);
						ByteArrayOutputStream bos=new ByteArrayOutputStream();
						byte[] buffer=new byte[1024];
						int len=0;
						// read returns -1 at end of file, and only the len bytes actually read are
						// copied, so the last partial chunk is handled. Example: a 2500-byte file
						// is read as 1024, 1024 and 452 bytes.
						while ((len=fis.read(buffer))!=-1) {
							bos.write(buffer, 0, len);
						}
						//设置文件的内容
						text=new String(bos.toByteArray(), "utf-8");
						fis.close();
						msg.what=MSG_LOAD_SUCCESS;
					} else {
						msg.what=MSG_LOAD_FAIL;
						L.debug("Don't found file");
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					// On a read error a failure message is sent, so the failure toast appears and
					// the view keeps its empty text.
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_LOAD_FAIL);
				}
			}
		});
	}
}
