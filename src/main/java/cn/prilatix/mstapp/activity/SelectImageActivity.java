/*
 * Opens the system image picker as soon as it is created, copies the picked image into the cache
 * directory, and returns that file's path along with the caller's no extra. Every pick overwrites
 * the same select_img.jpg.
 */
package cn.prilatix.mstapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片，返回图片路径photo_path和no
 */
public class SelectImageActivity extends Activity {

	private static final int REQ_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQ_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a cancel, on missing data or on a failed copy, no result is set, so the caller gets
		// RESULT_CANCELED; finish runs in every case.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// 把选中的图片复制到本地文件，上传时按路径读取
			File file = new File(getCacheDir(), "select_img.jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				Intent result = new Intent();
				result.putExtra("photo_path", file.getAbsolutePath());
				result.putExtra("no", getIntent().getStringExtra("no"));
				setResult(RESULT_OK, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
