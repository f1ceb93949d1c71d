/*
 * Submits identity-card fields for verification and then fetches the outcome. example() posts the
 * map to the verify-idcard URL, extracts the tid with VerifyUtil.getTid, and queries the ID-card
 * result URL with GET through the inherited getResult. The result request is built only from that
 * tid, so it cannot run before the submit returns.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class VerifyIdcard extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		VerifyIdcard aVerifyIdcard = new VerifyIdcard();
		aVerifyIdcard.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getVerifyIdcardUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("sfzh", "510100198505051234");
		hParams.put("xm", "王五");
		// csrq4 and csrq6 are prefixes of csrq: "19850505" gives "1985" and "198505". Keep them in
		// step when the date changes.
		hParams.put("csrq", "19850505");
		hParams.put("csrq4", "1985");
		hParams.put("csrq6", "198505");
		hParams.put("zz", "四川省省");
		hParams.put("xb", "1");
		hParams.put("mz", "01");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		// This result URL is shared with StatusIdcard.
		sUrl = ConfigServer.getInstance().getResultIdcardUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}

}
