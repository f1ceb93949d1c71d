/*
 * Submits an ID-card status query and then fetches its outcome. example() posts sfzh to the
 * status-idcard URL and pulls the tid out of the reply with VerifyUtil.getTid. It then queries the
 * ID-card result URL by GET through the inherited getResult. The tid links the two calls, so their
 * order is fixed.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class StatusIdcard extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		StatusIdcard aStatusIdcard = new StatusIdcard();
		aStatusIdcard.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getStatusIdcardUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("sfzh", "110105198801012345");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		// Only the tid from the first reply reaches the second request; the rest is printed and
		// dropped.
		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		// VerifyIdcard uses this same result URL, so status and verify submissions for ID cards
		// share one query endpoint.
		sUrl = ConfigServer.getInstance().getResultIdcardUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}

}
