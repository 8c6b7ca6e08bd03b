/*
 * Small helpers for text, files and the network. getResponse decodes response bytes, saveData and
 * readFile write and read a UTF-8 text file in a directory, isConnectNet checks the active
 * network, and clearCacheFolder removes old files recursively. The file helpers report failure
 * through their return value (false or null) after printing the stack trace, and they close any
 * stream they opened in finally.
 */
package com.cyririo.template.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CommonUtils {

	/**
	 * 返回数据转为UTF-8字符串，去掉开头的BOM
	 */
	public static String getResponse(byte[] responseBody) {
		String response = new String(responseBody, StandardCharsets.UTF_8);
		// Only one leading U+FEFF byte order mark is removed, so callers get text that starts at
		// its first real character.
		if (response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		return response;
	}

	/**
	 * 保存文本到文件，目录不存在时创建
	 */
	public static boolean saveData(String filePath, String fileName, String data) {
		// mkdirs returns false when the directory already exists, so its result is ignored; a real
		// failure shows up as the exception from FileOutputStream.
		new File(filePath).mkdirs();
		OutputStream out = null;
		try {
			// Overwrites an existing file instead of appending to it.
			out = new FileOutputStream(new File(filePath, fileName));
			out.write(data.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取文件文本，没有该文件时返回null
	 */
	public static String readFile(String filePath, String fileName) {
		File file = new File(filePath, fileName);
		// Also returns null when the path names a directory.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in chunks of 4096 bytes. A 10000-byte file takes reads of 4096, 4096 and 1808
			// bytes before read returns -1.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean isConnectNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, so both the manager and the active network are checked
		// before isConnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 删除目录下(含子目录)修改时间早于time的文件
	 */
	public static void clearCacheFolder(File dir, long time) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File child : files) {
			if (child.isDirectory()) {
				// Recurses first, so a directory's old files are removed before the directory
				// itself is tested.
				clearCacheFolder(child, time);
			}
			// With time set to now minus one day, files not modified for over a day are removed. A
			// directory that still holds newer files stays, because delete fails on a non-empty
			// directory.
			if (child.lastModified() < time) {
				child.delete();
			}
		}
	}
}
