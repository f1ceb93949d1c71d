/*
 * Submits a driver status query and then fetches its outcome. example() posts jszh to the
 * status-driver URL and extracts a tid from the reply with VerifyUtil.getTid. It then sends that
 * tid by GET through the inherited getResult to the driver result URL. The second request is built
 * only from the tid, so it must follow the first.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class StatusDriver extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		StatusDriver aStatusDriver = new StatusDriver();
		aStatusDriver.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getStatusDriverUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("jszh", "110101199003071234");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		// The tid is the only part of the first reply that is carried forward; the full reply is
		// only printed.
		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		// This is the same result URL that VerifyDriver uses, so both kinds of driver submission
		// are queried at one endpoint.
		sUrl = ConfigServer.getInstance().getResultDriverUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}

}
