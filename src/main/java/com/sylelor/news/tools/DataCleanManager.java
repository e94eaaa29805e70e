/*
 * Measures and empties the app's internal cache directory, and also its external cache directory
 * when external storage is mounted. Sizes are added up recursively in bytes and then turned into
 * short text. Clearing deletes everything inside each directory but keeps the directories
 * themselves.
 */
package com.sylelor.news.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理：统计和清除应用的内部缓存与外部缓存
 */
public class DataCleanManager {

	/**
	 * 缓存总大小(已格式化)
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清空内部缓存和外部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除目录下的所有文件，目录本身保留
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// Subdirectories are emptied first because File.delete only removes a directory that is
		// empty.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteDir(file);
			}
			file.delete();
		}
	}

	// 目录大小(字节)
	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return size;
		}
		File[] files = file.listFiles();
		// listFiles returns null for a plain file, so a file passed in counts as its own length.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	// 格式化大小：K、KB、MB、GB
	private static String getFormatSize(double size) {
		// Example: 3584 bytes is 3.5 KB, which is under 1 MB, so the result is "3.5KB"; anything
		// under 1024 bytes shows "0K".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return String.format(Locale.US, "%.1fKB", kiloByte);
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return String.format(Locale.US, "%.1fMB", megaByte);
		}
		return String.format(Locale.US, "%.1fGB", gigaByte);
	}
}
