/*
 * Posts a single vin value to the VIN URL from ConfigServer and prints the reply directly. It does
 * no tid extraction and makes no second request.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;

import java.util.HashMap;

public class Vin {

	public static void main(String[] args) throws LWException {
		String sUrl = ConfigServer.getInstance().getVinUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		// The value has the same form as the clsbdh strings that the vehicle examples send.
		hParams.put("vin", "LSVAA00000A123456");

		String sResult = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResult::" + sResult);

	}

}
