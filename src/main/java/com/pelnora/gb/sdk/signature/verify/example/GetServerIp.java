/*
 * Sends one GET with an empty parameter map to the server-IP URL from ConfigServer and prints the
 * raw reply. It makes no follow-up tid request and does not extend BaseVerifyExample.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;

import java.util.HashMap;

public class GetServerIp {

	public static void main(String[] args) throws LWException {
		String sUrl = ConfigServer.getInstance().getServerIpUrl();
		String sRequestMethod = "GET";

		HashMap<String, Object> hParams = new HashMap<String, Object>();

		String sResult = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}
}
