// Stand-in for the Aliyun OSS mbaas SDK: the HTTP PUT and GET against the image host, each on its own worker thread.
package com.aliyun.mbaas.oss.storage;

import android.util.Base64;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class OSSTransfer {
	private static final int CHUNK = 8 * 1024;

	/** PUTs data, or the file at filePath when data is null, to the image host under objectKey. */
	static void upload(final String objectKey, final byte[] data, final String filePath, final String contentType,
			final boolean sendMd5, final SaveCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] bytes = data != null ? data : readFile(filePath);
					HttpURLConnection conn = open(objectKey);
					conn.setRequestMethod("PUT");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(bytes.length);
					conn.setRequestProperty("Content-Type", contentType);
					if (sendMd5) {
						conn.setRequestProperty("Content-MD5", md5Base64(bytes));
					}
					OutputStream out = conn.getOutputStream();
					for (int done = 0; done < bytes.length;) {
						int n = Math.min(CHUNK, bytes.length - done);
						out.write(bytes, done, n);
						done += n;
						callback.onProgress(done, bytes.length);
					}
					out.close();
					checkStatus(conn);
					conn.disconnect();
				} catch (IOException e) {
					callback.onFailure(new OSSException(objectKey, e));
					return;
				}
				callback.onSuccess(objectKey);
			}
		}.start();
	}

	/** GETs objectKey from the image host into the file at localPath. */
	static void download(final String objectKey, final String localPath, final GetFileCallback callback) {
		new Thread() {
			@Override
			public void run() {
				String eTag;
				try {
					HttpURLConnection conn = open(objectKey);
					checkStatus(conn);
					eTag = conn.getHeaderField("ETag");
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(localPath);
					byte[] buf = new byte[CHUNK];
					int done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							callback.onProgress(done, total);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (IOException e) {
					callback.onFailure(new OSSException(objectKey, e));
					return;
				}
				callback.onSuccess(objectKey, eTag);
			}
		}.start();
	}

	private static HttpURLConnection open(String objectKey) throws IOException {
		// The address is HOST plus the key, ignoring the bucket, and no request is signed, whereas
		// the OSS SDK signs each request through the app's TokenGenerator.
		return (HttpURLConnection) new URL(OSSClient.HOST + objectKey).openConnection();
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status / 100 != 2) {
			// A non-2xx answer becomes an IOException and so a LOCAL_EXCEPTION with no response
			// info, whereas the OSS SDK reports a server's error reply as an OSS_EXCEPTION.
			throw new IOException("HTTP " + status + " from " + conn.getURL());
		}
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[CHUNK];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String md5Base64(byte[] bytes) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
