// Stand-in for the Aliyun OSS mbaas SDK: request-signing helper.
package com.aliyun.mbaas.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {
	/** Base64 of the HMAC-SHA1 of content under secretKey, both taken as UTF-8. */
	public static String getHmacSha1Signature(String content, String secretKey) throws GeneralSecurityException {
		Charset utf8 = Charset.forName("UTF-8");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(utf8), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(content.getBytes(utf8)), Base64.NO_WRAP);
	}
}
