/*
 * onCreate decodes the image at a reduced sample size and shows it, or finishes at once with a
 * toast when it cannot be read. onClickSave crops the centred square of that decoded bitmap,
 * scales it to OUTPUT_SIZE and writes it as PNG into Constant.PATH_IMAGE_DIR before returning the
 * path.
 */
package com.belrevex.bloodpressure.module.component.cropview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪页面：传入 extra "path"（原图路径），预览图片中间的正方形；确定后把裁出的正方形图片
 * 写入新文件，并以 extra "path" 返回其路径。取消返回 RESULT_CANCELED。
 */
public class CropImageActivity extends Activity {

	/** 裁剪结果的边长（像素） */
	private static final int OUTPUT_SIZE = 200;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		String path = getIntent().getStringExtra("path");
		bitmap = path == null ? null : decode(path);
		if (bitmap == null) {
			MCToast.show(R.string.profile_photo_notfound, this);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
	}

	/** 按比例缩小读取，短边不小于 OUTPUT_SIZE */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while one more halving keeps the short side at or above 200. For
		// 3000x2000 it tests 1000, 500, 250 and 125, stops at sample 8 and decodes 375x250. If the
		// bounds cannot be read, the sizes are negative and the sample stays 1.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= OUTPUT_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public void onClickSave(View v) {
		// With the 375x250 bitmap, side is 250 and the crop starts at x 62, y 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		Bitmap avatar = Bitmap.createScaledBitmap(square, OUTPUT_SIZE, OUTPUT_SIZE, true);
		File dir = new File(Constant.PATH_IMAGE_DIR);
		dir.mkdirs();
		// The same file name every time, so each save overwrites the previous crop.
		File out = new File(dir, "avatar_crop.png");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			MCToast.show(R.string.crop_save_failed, this);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", out.getAbsolutePath()));
		finish();
	}

	public void onClickCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
