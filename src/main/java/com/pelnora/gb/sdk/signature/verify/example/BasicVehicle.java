/*
 * Runs one vehicle check from start to finish. example() posts vehicle fields to the basic-vehicle
 * URL from ConfigServer and reads a tid from the reply with VerifyUtil.getTid. It then passes that
 * tid to the inherited getResult with GET, against the vehicle result URL. The tid is the only
 * value that links the two requests, so the submit has to finish before the result query can be
 * built.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class BasicVehicle extends BaseVerifyExample {

	/**
	 * Any LWException from either request is not caught and propagates out of main.
	 */
	public static void main(String[] args) throws LWException {
		BasicVehicle aBasicVehicle = new BasicVehicle();
		aBasicVehicle.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getBasicVehicleUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("hphm", "浙A12345");
		hParams.put("clsbdh", "LSVAA00000A123456");

		// clsbdh6 and clsbdh4 are the last six and last four characters of clsbdh:
		// "LSVAA00000A123456" gives "123456" and "3456". Changing clsbdh means changing both.
		hParams.put("clsbdh6", "123456");
		hParams.put("clsbdh4", "3456");

		hParams.put("fdjh", "1234567");

		// The same suffix rule applies to fdjh: "1234567" gives "234567" and "4567".
		hParams.put("fdjh6", "234567");
		hParams.put("fdjh4", "4567");

		hParams.put("hpzl", "02");
		hParams.put("syr", "张三");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		sUrl = ConfigServer.getInstance().getResultVehicleUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}

}
