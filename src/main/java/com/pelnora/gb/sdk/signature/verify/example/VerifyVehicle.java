/*
 * Submits vehicle fields for verification and then fetches the outcome. The parameters are
 * identical to StatusVehicle's; only the submit URL differs, which is getVerifyVehicleUrl here.
 * The tid from VerifyUtil.getTid is sent by GET through the inherited getResult to the shared
 * vehicle result URL. The tid is the only state passed between the two requests.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class VerifyVehicle extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		VerifyVehicle aVerifyVehicle = new VerifyVehicle();
		aVerifyVehicle.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getVerifyVehicleUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("hphm", "粤A54321");
		hParams.put("clsbdh", "LSVBB11111B654321");

		// These are the last six and last four characters of clsbdh "LSVBB11111B654321".
		hParams.put("clsbdh6", "654321");
		hParams.put("clsbdh4", "4321");

		hParams.put("fdjh", "7654321");

		// These are suffixes of fdjh: "7654321" gives "654321" and "4321".
		hParams.put("fdjh6", "654321");
		hParams.put("fdjh4", "4321");

		hParams.put("hpzl", "02");
		hParams.put("syr", "李四");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		// The same result URL serves BasicVehicle and StatusVehicle.
		sUrl = ConfigServer.getInstance().getResultVehicleUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}
}
