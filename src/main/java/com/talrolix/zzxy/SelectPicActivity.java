/*
 * Lets the user take a photo or pick one from the gallery, and returns it to the caller as a local
 * file path under the extra photo_path. The target file is named in onCreate. The camera writes
 * into it directly, while a gallery pick is copied into it in onActivityResult.
 */
package com.talrolix.zzxy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.talrolix.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，返回本地文件路径 photo_path
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1, PICK_PHOTO = 2;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		File cacheDir = getExternalCacheDir();
		// The external cache dir can be null when external storage is unavailable, so the internal
		// cache is used instead. The timestamp gives each opening a new file name.
		photoFile = new File(cacheDir != null ? cacheDir : getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera saves the full image straight into photoFile, so a TAKE_PHOTO result
			// needs no copying.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		default:
			// Cancel, or any other view using this listener, finishes without setResult, so the
			// caller receives RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves this screen open so the user can choose again.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == PICK_PHOTO) {
				// 相册返回的是Uri，复制成本地文件
				InputStream in = getContentResolver().openInputStream(data.getData());
				try {
					OutputStream out = new FileOutputStream(photoFile);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			// Reached for both requests; for a photo, the file already holds the camera's image.
			setResult(RESULT_OK, new Intent().putExtra("photo_path", photoFile.getAbsolutePath()));
			finish();
		} catch (IOException e) {
			// On a read or write failure the screen stays open and no result is set.
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
