package com.lorvara.android.zface.utils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 
 * @category 文件夹大小与清除
 */
public class GetFileSizeUtil {

	/**
	 * @category 文件夹大小（字节），不存在时为0
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return size;
		}
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * @category 大小转为短文字，如 0B、35K、1.2M
	 */
	public static String setFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * @category 删除文件夹里的文件
	 * @param deleteThisPath 是否也删除这个文件夹本身
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
