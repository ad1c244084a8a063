// Stand-in for the Aliyun OSS mbaas SDK: result of a download to a file, called on a worker thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface GetFileCallback {
	void onSuccess(String objectKey, String eTag);

	void onProgress(int byteCount, int totalSize);

	void onFailure(OSSException exception);
}
