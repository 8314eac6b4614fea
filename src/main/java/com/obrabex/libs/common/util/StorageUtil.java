package com.obrabex.libs.common.util;

import java.io.File;

public class StorageUtil {

	/**
	* @param dir 需要计算的文件夹, null或者不是目录, 返回0.0f
	* @param ignoreFile 要被排除在外的文件
	* @return 返回文件检测大小, 单位byte
	*/
	public static float calcCacheSize(File dir, File ignoreFile) {
		// Sums only the direct children of dir; subdirectories are not recursed into.
		float size = 0.0f;
		if (ignoreFile == null) {
			ignoreFile = new File("");
		}

		if (dir != null && dir.isDirectory()) {
			File[] arr = dir.listFiles();
			for (File temp : arr) {
				// Entries are excluded by name alone, so any child with the same name as
				// ignoreFile is skipped, whatever its path.
				if (!temp.getName().equals(ignoreFile.getName())) {
					size += (float) temp.length();
				}
			}
		}
		return size;
	}

	/**
	 * @param dir
	 * @return 判断是否为空目录: 1 是目录;2 下面文件个数为空
	 */
	public static boolean isEnptyDir(File dir) {
		boolean ret = false;
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] arr = dir.listFiles();
			if (arr.length == 0) {
				ret = true;
			}
		}
		return ret;
	}
}
