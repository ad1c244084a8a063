// Stand-in for the Aliyun OSS mbaas SDK: the app's request signer.
package com.aliyun.mbaas.oss.model;

public interface TokenGenerator {
	String generateToken(String httpMethod, String md5, String contentType, String date, String ossHeaders, String resource);
}
