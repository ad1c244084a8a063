// Stand-in for the Aliyun OSS mbaas SDK: objects live on the image host (http://img.chatapp.example/<key>).
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.aliyun.mbaas.oss.storage.OSSFile;

public class OSSClient {
	/** The image host the app later downloads from; the bucket is not part of the address. */
	public static final String HOST = "http://img.chatapp.example/";

	/** Objects are kept on the image host, not on the device. */
	public static void setApplicationContext(Context context) {
	}

	/** The image host checks no signature, so the signer is never asked. */
	public static void setTokenGenerator(TokenGenerator generator) {
	}

	public static OSSData newOSSData(String bucketName, String objectKey) {
		return new OSSData(bucketName, objectKey);
	}

	public static OSSFile newOSSFile(String bucketName, String objectKey) {
		return new OSSFile(bucketName, objectKey);
	}
}
