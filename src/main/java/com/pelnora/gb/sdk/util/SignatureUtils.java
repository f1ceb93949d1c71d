/*
 * Builds the request signature as the lower-case hex MD5 of the app id, the app secret and a
 * caller-given timestamp, all but the timestamp read from the shared ConfigServer; get_instance
 * hands out the one eagerly created instance.
 */
package com.pelnora.gb.sdk.util;

import com.pelnora.gb.sdk.common.ConfigServer;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Signs requests: the lower-case hex MD5 of app_id + app_secret + timestamp.
 */
public class SignatureUtils {

	private static SignatureUtils m_oInstance = new SignatureUtils();

	private SignatureUtils(){
	}

	public static SignatureUtils get_instance(){
		return m_oInstance;
	}

	public String getSignature(long _lTimestamp) throws LWException{
		ConfigServer configServer = ConfigServer.getInstance();
		String sSource = configServer.getAppId() + configServer.getAppSecret() + _lTimestamp;
		try {
			byte[] bDigest = MessageDigest.getInstance("MD5").digest(sSource.getBytes("UTF-8"));
			// %032x pads with leading zeros that BigInteger drops: a digest whose first byte is
			// 0x0a would otherwise print 31 digits instead of 32.
			return String.format("%032x", new BigInteger(1, bDigest));
		} catch (Exception e) {
			throw new LWException("Make signature error.", e);
		}
	}
}
