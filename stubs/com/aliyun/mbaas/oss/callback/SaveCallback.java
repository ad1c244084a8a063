// Stand-in for the Aliyun OSS mbaas SDK: result of an upload, called on a worker thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {
	void onSuccess(String objectKey);

	void onProgress(int byteCount, int totalSize);

	void onFailure(OSSException exception);
}
