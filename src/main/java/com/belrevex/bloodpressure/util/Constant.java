package com.belrevex.bloodpressure.util;

import android.os.Environment;

public class Constant {

	/** 图片（头像）存放目录，位于外部存储 */
	public static final String PATH_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/bloodpressure/image/";
}
