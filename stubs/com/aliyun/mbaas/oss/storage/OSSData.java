// Stand-in for the Aliyun OSS mbaas SDK: one object uploaded from bytes held in memory.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

public class OSSData {
	private final String objectKey;
	private byte[] data;
	private String contentType;
	private boolean checkMd5;

	public OSSData(String bucketName, String objectKey) {
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) throws OSSException {
		this.data = data;
		this.contentType = contentType;
	}

	/** Sends a Content-MD5 header with the upload. */
	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public void uploadInBackground(SaveCallback callback) {
		OSSTransfer.upload(objectKey, data, null, contentType, checkMd5, callback);
	}
}
