// Stand-in for the Aliyun OSS mbaas SDK: one object uploaded from, or downloaded to, a local file.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;

public class OSSFile {
	private final String objectKey;
	private String uploadFilePath;
	private String contentType;
	private boolean checkMd5;

	public OSSFile(String bucketName, String objectKey) {
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) {
		uploadFilePath = path;
		this.contentType = contentType;
	}

	/** Sends a Content-MD5 header with the upload. */
	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public void uploadInBackground(SaveCallback callback) {
		OSSTransfer.upload(objectKey, null, uploadFilePath, contentType, checkMd5, callback);
	}

	public void downloadToInBackground(String localPath, GetFileCallback callback) {
		OSSTransfer.download(objectKey, localPath, callback);
	}
}
