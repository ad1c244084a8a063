/*
 * File helpers: naming cache files after URLs, reading whole files into bytes or text, and writing
 * or copying files. Write and copy print I/O errors instead of throwing, getFileToByteArray and
 * getFile return null on failure, and every stream is closed in a finally block through close.
 */
package com.dalvovel.chat.utils;

import android.os.Environment;

import com.dalvovel.chat.Constant;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 图片地址对应的缓存文件名：去掉路径分隔等字符，再加 Constant.IMAGE_NO_SUFFIX，
	 * 因此 getAllFileName(url + 后缀) 等于去掉 IMAGE_NO_SUFFIX 后加后缀再加 IMAGE_NO_SUFFIX。
	 */
	public static String getAllFileName(String url) {
		return url.replaceAll("[/\\\\:?*\"<>|]", "_") + Constant.IMAGE_NO_SUFFIX;
	}

	/**
	 * 读取文本文件，不存在或读取失败返回 null
	 */
	public static String getFile(String path) {
		byte[] data = getFileToByteArray(path);
		if (data == null) {
			return null;
		}
		try {
			// The encoding exception is a kind of IOException, which is why this catch is needed.
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 写到 sdcard 下的 dir/name，覆盖原文件
	 */
	public static void writeFile(byte[] data, String dir, String name) {
		writeFile(data, dir, name, false);
	}

	/**
	 * 写到 sdcard 下的 dir/name，append 为 true 时追加
	 */
	public static void writeFile(byte[] data, String dir, String name, boolean append) {
		// dir is resolved against the external storage root, and mkdirs creates any missing parent
		// folders.
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		OutputStream out = null;
		try {
			// With append false the file is truncated first; with true the bytes go after the
			// existing content.
			out = new FileOutputStream(new File(folder, name), append);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static void copyFile(String srcPath, String dstPath) {
		File dst = new File(dstPath);
		// Copying a file onto itself would truncate it when the output opens, before anything is
		// read, so same paths return at once.
		if (new File(srcPath).getAbsolutePath().equals(dst.getAbsolutePath())) {
			return;
		}
		// getParentFile is null for a bare file name, so nothing is created in that case.
		if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Only len bytes are written, so a short last read does not copy stale bytes left
				// in the buffer.
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 读取整个文件，读取失败返回 null
	 */
	public static byte[] getFileToByteArray(String path) {
		// A null path, a missing file or a directory returns null without opening a stream.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole file is held in memory, so very large files cost a matching amount of
			// heap.
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 路径中的文件名
	 */
	public static String getFileName(String path) {
		// With no '/' lastIndexOf gives -1, so the whole path is returned; "a/b/c.jpg" gives
		// "c.jpg", and a trailing slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Close failures are printed, not thrown, so closing the input in copyFile cannot stop the
	 * output from being closed.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
