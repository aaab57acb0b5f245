/*
 * Takes an image file path from the "path" extra, decodes it at a reduced size and crops the
 * centred square. The user can rotate it in 90-degree steps. Save writes a 200×200 PNG to the
 * cache directory and returns its absolute path as "path" with RESULT_OK. If loading fails, the
 * screen shows a toast and closes. Cancel or back closes without calling setResult, so the caller
 * receives RESULT_CANCELED.
 */
package com.jaltalor.ding.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaltalor.ding.R;
import com.jaltalor.ding.base.BaseActivity;
import com.jaltalor.ding.utils.ActivityManageUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：取图片中间的正方形，可左右旋转，保存为png后把文件路径"path"返回给调用者
 */
@ContentView(R.layout.gl_modify_avatar)
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	// 解码时的最大边长和保存的头像边长
	private static final int MAX_SIDE = 1024;
	private static final int AVATAR_SIDE = 200;
	@ViewInject(R.id.gl_modify_avatar_image)
	ImageView gl_modify_avatar_image;
	@ViewInject(R.id.gl_modify_avatar_rotate_left)
	View gl_modify_avatar_rotate_left;
	@ViewInject(R.id.gl_modify_avatar_rotate_right)
	View gl_modify_avatar_rotate_right;
	@ViewInject(R.id.gl_modify_avatar_save)
	View gl_modify_avatar_save;
	@ViewInject(R.id.gl_modify_avatar_cancel)
	View gl_modify_avatar_cancel;
	/**
	 * The current square image. Each rotation replaces it. It is null only when loading failed,
	 * and in that case the screen has already been closed.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);
		ActivityManageUtils.getInstance(this).addActivity(this);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		gl_modify_avatar_rotate_left.setOnClickListener(this);
		gl_modify_avatar_rotate_right.setOnClickListener(this);
		gl_modify_avatar_save.setOnClickListener(this);
		gl_modify_avatar_cancel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String path = getIntent().getStringExtra("path");
		// A missing extra and an undecodable file both end here as a null bitmap.
		bitmap = path == null ? null : decode(path);
		if (bitmap == null) {
			dialogUtils.showToast(this, getString(R.string.picture_load_image_failed),
					Toast.LENGTH_SHORT);
			goBack();
			return;
		}
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	/**
	 * 大图按2的倍数缩小解码，再取中间的正方形
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image size; no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// The sample size doubles until the longer side fits MAX_SIDE. Example for 3000×2000:
		// 3000/1 and 3000/2 are still above 1024, and 3000/4=750 fits, so inSampleSize is 4 and
		// the decoded image is about 750×500.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		if (b == null) {
			return null;
		}
		// Centre crop example: for 750×500, side is 500, the x offset is (750-500)/2=125 and the y
		// offset is 0.
		int side = Math.min(b.getWidth(), b.getHeight());
		return Bitmap.createBitmap(b, (b.getWidth() - side) / 2,
				(b.getHeight() - side) / 2, side, side);
	}

	private void rotate(float degrees) {
		Matrix matrix = new Matrix();
		// Rotating a square by ±90 degrees keeps it square; the true flag filters pixels while
		// transforming.
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	private void save() {
		// The file name is fixed, so each save overwrites the previous avatar.png.
		File file = new File(getCacheDir(), "avatar.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The image is scaled to AVATAR_SIDE on both sides whatever the decoded size; PNG is
			// lossless, so the quality argument has no effect.
			Bitmap.createScaledBitmap(bitmap, AVATAR_SIDE, AVATAR_SIDE, true)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			dialogUtils.showToast(this, getString(R.string.picture_save_fail),
					Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		// The result is set before goBack finishes the screen, so the caller receives it.
		setResult(RESULT_OK, intent);
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_rotate_left:
			rotate(-90);
			break;
		case R.id.gl_modify_avatar_rotate_right:
			rotate(90);
			break;
		case R.id.gl_modify_avatar_save:
			save();
			break;
		case R.id.gl_modify_avatar_cancel:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		ActivityManageUtils.getInstance(this).removeActivity(this);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
