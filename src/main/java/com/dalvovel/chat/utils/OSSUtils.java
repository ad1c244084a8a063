/*
 * Wraps the Aliyun OSS client: signs requests, uploads bitmaps, byte arrays and files, downloads
 * files, and builds signed image URLs. initOSS must run before any transfer, since it installs the
 * application context and the token generator used to sign each request. Every transfer starts in
 * the background and reports only through its callback; a null callback is replaced by one that
 * ignores all events.
 */
package com.dalvovel.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.util.OSSToolKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class OSSUtils {

	private static final String accessKey = "YOUR_OSS_ACCESS_KEY_ID";
	private static final String secretKey = "YOUR_OSS_ACCESS_KEY_SECRET";
	private static final String bucketName = "chat-zrwt";

	/**
	 * The token generator signs a string made of method, MD5, content type and date, each followed
	 * by a newline, then OSS headers and resource, using HMAC-SHA1 with the secret key.
	 */
	public static void initOSS(Context context) {
		OSSClient.setApplicationContext(context);
		OSSClient.setTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
				String content = null;
				// A date without "GMT" is replaced by the current GMT time before signing.
				if (!date.contains("GMT")) {
					date = StringUtils.getSystemCurrentGMTTime();
				}
				content = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
				String signature = null;

				try {
					signature = OSSToolKit.getHmacSha1Signature(content, secretKey);
					signature = signature.trim();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "OSS " + accessKey + ":" + signature;
			}
		});
	}

	/**
	 * A name ending in .PNG, in any case, is compressed as PNG; anything else becomes JPEG at
	 * quality 100. If setData fails the error is only printed and the upload still starts.
	 */
	public static void upload(Bitmap bmp, String fileName, SaveCallback saveCallBack) {
		OSSData ossData = OSSClient.newOSSData(bucketName, fileName); //指定Bucket名称

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String fileType = "image/jpeg";
		String upperFileName = fileName.toUpperCase();
		if (upperFileName.endsWith(".PNG")) {
			fileType = "image/png";
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		} else {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		try {
			ossData.setData(baos.toByteArray(), fileType);
		} catch (OSSException e) {
			e.printStackTrace();
		}

		//可选，如果不需要Content-MD5校验可以不用设置
		ossData.enableUploadCheckMd5sum();
		ossData.uploadInBackground(saveCallBack == null ? new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
			}

			@Override
			public void onProgress(int byteCount, int totalSize) {}

			@Override
			public void onFailure(OSSException ossException) {}
		} : saveCallBack);
	}

	/**
	 * Returns false only when the file cannot be read into bytes; true means the upload was
	 * started, not that it succeeded.
	 */
	public static boolean upload(String filePath, String fileName, SaveCallback saveCallBack) {
		byte[] bmp = FileUtils.getFileToByteArray(filePath);
		if (bmp == null) {
			return false;
		}

		OSSData ossData = OSSClient.newOSSData(bucketName, fileName); //指定Bucket名称

		// The content type comes from the local file name, not from fileName, the object key.
		String upperFileName = FileUtils.getFileName(filePath).toUpperCase();
		String fileType = "image/jpeg";
		if (upperFileName.endsWith(".PNG")) {
			fileType = "image/png";
		}
		try {
			ossData.setData(bmp, fileType);
		} catch (OSSException e) {
			e.printStackTrace();
		}

		//可选，如果不需要Content-MD5校验可以不用设置
		ossData.enableUploadCheckMd5sum();
		ossData.uploadInBackground(saveCallBack == null ? new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
			}

			@Override
			public void onProgress(int byteCount, int totalSize) {}

			@Override
			public void onFailure(OSSException ossException) {}
		} : saveCallBack);
		return true;
	}

	/**
	 * Sent with type "raw"; returns false when the local file does not exist.
	 */
	public static boolean uploadFile(String filePath, String fileName, SaveCallback saveCallBack) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}

		OSSFile ossFile = OSSClient.newOSSFile(bucketName, fileName); //指定Bucket名称

		String fileType = "raw";
		ossFile.setUploadFilePath(filePath, fileType);


		//可选，如果不需要Content-MD5校验可以不用设置
		ossFile.enableUploadCheckMd5sum();
		ossFile.uploadInBackground(saveCallBack == null ? new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
			}

			@Override
			public void onProgress(int byteCount, int totalSize) {}

			@Override
			public void onFailure(OSSException ossException) {}
		} : saveCallBack);
		return true;
	}

	/**
	 * Always returns true; the outcome arrives only through the callback.
	 */
	public static boolean downloadFile(String filePath, String fileName, GetFileCallback getFileCallback) {
		OSSFile ossFile = OSSClient.newOSSFile(bucketName, fileName); //指定Bucket名称
		ossFile.downloadToInBackground(filePath, getFileCallback == null ? new GetFileCallback() {
			@Override
			public void onSuccess(String objectKey, String eTag) {
			}

			@Override
			public void onProgress(int byteCount, int totalSize) {}

			@Override
			public void onFailure(OSSException ossException) {}
		} : getFileCallback);
		return true;
	}

	/**
	 * Signs a GET for the styled object with an expiry 60 seconds ahead; for example 5,000 ms
	 * since the epoch gives 5 seconds and Expires "65".
	 */
	public static String getImgSignature(String fileName, String style) {
		String content = null;

		long time = new Date().getTime();
		time = time / 1000;
		String t = String.valueOf(time + 60);

		content = "GET\n" + "\n" + "\n" + t + "\n" + "/" + bucketName + "/" + fileName + "@!" + style;
		String signature = null;
		try {
			signature = OSSToolKit.getHmacSha1Signature(content, secretKey);
			signature = signature.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the signature is URL-encoded; the query keeps its "?", "=" and "&".
		String resStr = "@!" + style + "?OSSAccessKeyId=" + accessKey + "&Expires=" + t + "&Signature=";
		try {
			resStr += URLEncoder.encode(String.valueOf(signature), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resStr;
	}
}
