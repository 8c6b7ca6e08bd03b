/*
 * Measures, formats and deletes cache directories. getFolderSize sums file lengths recursively,
 * getFormatSize turns a byte count into B, KB, MB or GB text, and deleteFolderFile removes
 * contents depth first.
 */
package com.cyririo.template.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计与清理
 */
public class DataCleanManager {

	/**
	 * 文件夹大小(字节)，含子目录
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		// A null file, a missing path or a non-directory lists as null and counts 0, so a plain
		// file passed directly also gives 0 rather than its length.
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 格式化大小，如 0.0B、12.34KB、1.50MB
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Below 1024 bytes the raw double is printed, so 512 gives 512.0B.
			return size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Rounds half up to two places: 1536 bytes is 1.5 KB, printed as 1.50KB.
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}

	/**
	 * 删除目录下的文件，deleteThisPath为true时连同该目录一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are deleted with true, subdirectories included, so a directory is empty
				// before its own delete, which fails on a non-empty directory.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// With false, the top directory is left in place but emptied.
		if (deleteThisPath) {
			file.delete();
		}
	}
}
