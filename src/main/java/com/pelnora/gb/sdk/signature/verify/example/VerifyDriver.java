/*
 * Submits driver licence fields for verification and then fetches the outcome. example() posts the
 * field map to the verify-driver URL and reads a tid from the reply with VerifyUtil.getTid. It
 * then passes that tid by GET to the inherited getResult at the driver result URL. The tid is the
 * only link between the two calls. Several of the fields are date prefixes that must match the
 * full dates.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.ConfigServer;
import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

public class VerifyDriver extends BaseVerifyExample {

	public static void main(String[] args) throws LWException {
		VerifyDriver aVerifyDriver = new VerifyDriver();
		aVerifyDriver.example();
	}

	@Override
	public void example() throws LWException {
		String sUrl = ConfigServer.getInstance().getVerifyDriverUrl();
		String sRequestMethod = "POST";

		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("jszh", "110101199003071234");
		hParams.put("xm", "李四");
		// csrq4 and csrq6 are the first four and first six characters of csrq: "19900307" gives
		// "1990" and "199003".
		hParams.put("csrq", "19900307");
		hParams.put("csrq4", "1990");
		hParams.put("csrq6", "199003");
		hParams.put("dabh", "440000123456");
		hParams.put("zjcx", "C1");
		// The same prefix rule applies to cclzrq, yxqs and yxqz: "20081222" gives "2008" and
		// "200812". Changing a full date means changing its two prefixes too.
		hParams.put("cclzrq", "20081222");
		hParams.put("cclzrq4", "2008");
		hParams.put("cclzrq6", "200812");
		hParams.put("yxqs", "20141222");
		hParams.put("yxqs4", "2014");
		hParams.put("yxqs6", "201412");
		hParams.put("yxqz", "20201222");
		hParams.put("yxqz4", "2020");
		hParams.put("yxqz6", "202012");

		String sResponeContent = HttpUtil.send(sUrl, hParams, sRequestMethod);
		System.out.println("sResponeContent::" + sResponeContent);

		String sTid = VerifyUtil.getTid(sResponeContent);
		System.out.println("sTid::" + sTid);

		// This result URL is shared with StatusDriver.
		sUrl = ConfigServer.getInstance().getResultDriverUrl();

		HashMap<String, Object> resultParams = new HashMap<String, Object>();
		resultParams.put("tid", sTid);

		sRequestMethod = "GET";
		String sResult = getResult(sUrl, resultParams, sRequestMethod);
		System.out.println("sResult::" + sResult);
	}

}
