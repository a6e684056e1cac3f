package com.pelvivex.minifisher.util;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtil {
	/**
	 * Size of a file, or of everything under a folder, in the unit sizeType (1 B, 2 KB, 3 MB,
	 * 4 GB), rounded to two decimals. A missing file gives 0.
	 */
	public static double getFileOrFilesSize(File file, int sizeType) {
		long size = getSize(file);
		double value;
		switch (sizeType) {
		case 2: // KB
			value = size / 1024.0;
			break;
		case 3: // MB
			value = size / 1048576.0;
			break;
		case 4: // GB
			value = size / 1073741824.0;
			break;
		default: // B
			value = size;
			break;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
