/*
 * Re-encodes an image file as a JPEG in the app's cache directory and returns the new path.
 */
package com.pelvivex.minifisher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 把图片压缩成 JPEG 存到缓存目录 name.jpg，返回新文件路径。
	 * @param ratio 压缩比例（0-100，要压掉的百分比），JPEG 质量取 100 - ratio
	 */
	public static String compressImage(Context context, String path, String name, int ratio)
			throws FileNotFoundException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Reusing a name overwrites the earlier file of that name.
		File file = new File(context.getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// For example, ratio 30 gives JPEG quality 70; a ratio of 0 keeps the top quality of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - ratio, out);
		bitmap.recycle();
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
