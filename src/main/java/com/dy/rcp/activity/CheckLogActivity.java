/*
 * Lists the app's .log files and opens one on tap. initData scans a _log_ folder on a pool thread
 * and sorts the matches by modification time, then posts the outcome to handler. The handler runs
 * on the main thread and, on success, passes fileList to the adapter. Tapping a row sends that
 * File in an Intent extra to CheckLogDetailActivity.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.rcp.util.ThreadPoolUtils;
import com.dy.rcp.view.adapter.CheckLogAdapter;
import com.dy.rcpsdk.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckLogActivity extends Activity{

	private static final Logger L = LoggerFactory.getLogger(CheckLogActivity.class);
	
	protected static final int MSG_LOAD_SUCCESS=1;
	protected static final int MSG_LOAD_FAIL=0;
	private TextView back;
	private ListView listview;
	private List<File> fileList;
	private CheckLogAdapter mCheckLogAdapter;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_LOAD_FAIL:
				Toast.makeText(getApplicationContext(), "读取失败！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOAD_SUCCESS:
				// The worker has replaced fileList with the sorted array-backed list by now, so
				// the adapter must be given the new reference.
				mCheckLogAdapter.refresh(fileList);
				Toast.makeText(getApplicationContext(), "读取成功！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_log);
		
		back=(TextView) findViewById(R.id.ic_check_log_back);
		listview=(ListView) findViewById(R.id.check_log_listview);
		fileList=new ArrayList<File>();
		
		mCheckLogAdapter=new CheckLogAdapter(getApplicationContext(), fileList);
		listview.setAdapter(mCheckLogAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fileList != null) {
					try {
						// The row's item comes from the adapter and is cast to File; a failed cast
						// is caught below and only printed.
						File file=(File) parent.getItemAtPosition(position);
						if (file==null) {
							Toast.makeText(getApplicationContext(), "找不到文件！", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent=new Intent(CheckLogActivity.this, CheckLogDetailActivity.class);
							// File is Serializable, which lets it travel as the "file" extra that
							// CheckLogDetailActivity reads with getSerializableExtra.
							intent.putExtra("file", file);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckLogActivity.this.finish();
			}
		});
		
		initData();
	}
	
	/**
	 * 从应用外部存储目录中找出log日志的文件集合
	 * 
	 */
	private void initData() {
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				Message msg=new Message();
				File file;
				try {
					// The folder is files/_log_ under the parent of the external cache directory.
					// If external storage is unavailable, getExternalCacheDir yields null and the
					// NullPointerException reaches the catch, which reports a failure.
					String path=getApplicationContext().getExternalCacheDir().getParentFile()+ "/files/_log_/";
					file=new File(path);
					if (file.isDirectory()) {
						
						// listFiles returns null on an I/O error, which the check below treats the
						// same as finding no .log files.
						File[] files=file.listFiles(new FilenameFilter() {
							
							@Override
							public boolean accept(File dir, String filename) {
									return filename.endsWith(".log");
							}
						});
						
						if (files!=null && files.length>0) {
							// Arrays.asList gives a fixed-size list backed by the array, which can
							// still be sorted in place.
							fileList=Arrays.asList(files);
							//排序
							Collections.sort(fileList, new Comparator<File>() {

								@Override
								public int compare(File lhs, File rhs) {
									Date lhsDate=new Date(lhs.lastModified());
									Date rhsDate=new Date(rhs.lastModified());
									return lhsDate.compareTo(rhsDate);
								}
								
							});
							msg.what=MSG_LOAD_SUCCESS;
						} else {
							msg.what=MSG_LOAD_FAIL;
						}
					} else {
						msg.what=MSG_LOAD_FAIL;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what=MSG_LOAD_FAIL;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}
}
