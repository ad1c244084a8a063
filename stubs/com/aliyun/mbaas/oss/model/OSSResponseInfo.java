// Stand-in for the Aliyun OSS mbaas SDK: a storage server's error answer (never built: the stand-in raises no OSS_EXCEPTION).
package com.aliyun.mbaas.oss.model;

import org.w3c.dom.Document;

public class OSSResponseInfo {
	private final int statusCode;
	private final Document responseInfoDom;
	private final String code;
	private final String requestId;
	private final String hostId;
	private final String message;

	public OSSResponseInfo(int statusCode, Document responseInfoDom, String code, String requestId, String hostId, String message) {
		this.statusCode = statusCode;
		this.responseInfoDom = responseInfoDom;
		this.code = code;
		this.requestId = requestId;
		this.hostId = hostId;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Document getResponseInfoDom() {
		return responseInfoDom;
	}

	public String getCode() {
		return code;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getHostId() {
		return hostId;
	}

	public String getMessage() {
		return message;
	}
}
