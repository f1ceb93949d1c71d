/*
 * Submits a vehicle status query with the same field set as BasicVehicle and VerifyVehicle, then
 * fetches its outcome. The fields are posted to the status-vehicle URL. The tid from
 * VerifyUtil.getTid is then sent by GET through the inherited getResult to the vehicle result URL.
 * The result query depends on the tid, so it must run after the submit.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class StatusVehicle extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		StatusVehicle aStatusVehicle = new StatusVehicle();
		aStatusVehicle.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getStatusVehicleUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("hphm", "粤A54321");
		hParams.put("clsbdh", "LSVBB11111B654321");

		// Both are suffixes of clsbdh: the last six and last four of "LSVBB11111B654321" are
		// "654321" and "4321".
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

		// BasicVehicle and VerifyVehicle use this same result URL, so all three vehicle
		// submissions are queried there.
		sUrl = ConfigServer.getInstance().getResultVehicleUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}
}
