// Stand-in for the Aliyun OSS mbaas SDK: a failed transfer; this stand-in raises only LOCAL_EXCEPTION, with its cause.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
	public enum ExceptionType {
		LOCAL_EXCEPTION, OSS_EXCEPTION
	}

	private final String objectKey;
	private final Exception exception;

	public OSSException(String objectKey, Exception cause) {
		super(cause);
		this.objectKey = objectKey;
		this.exception = cause;
	}

	public ExceptionType getExceptionType() {
		return ExceptionType.LOCAL_EXCEPTION;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public Exception getException() {
		return exception;
	}

	/** Only an OSS_EXCEPTION has a response, and none is raised. */
	public OSSResponseInfo getOssRespInfo() {
		return null;
	}
}
