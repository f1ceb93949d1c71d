/*
 * Runs the access-token VerifyIdcard example against FakeApi with answers queued in order, and
 * checks the ten requests it sends: a token fetch before every API call, a second submit after a
 * 40003 answer, and polling of the returned tid through a 44206 and another 40003 until the final
 * answer.
 */
package com.pelnora.gb.sdk.accesstoken.verify.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelnora.gb.sdk.common.FakeApi;
import com.pelnora.gb.sdk.common.FakeApi.Request;

import org.junit.Rule;
import org.junit.Test;

public class VerifyIdcardTest {

	private static String token(String _sToken){
		return "{\"error\":0,\"data\":{\"access_token\":\"" + _sToken + "\"}}";
	}

	@Rule
	public FakeApi m_oFake = new FakeApi();

	@Test
	public void submitsWithTokenRetriesOn40003AndPollsTheTid() throws Exception {
		m_oFake.answer(token("t1"), "{\"error\":40003,\"data\":{}}", token("t2"), "{\"error\":0,\"data\":{\"tid\":\"tid7\"}}",
				token("t3"), "{\"error\":44206,\"data\":{}}", token("t4"), "{\"error\":40003,\"data\":{}}",
				token("t5"), "{\"error\":0,\"data\":{\"result\":1}}");
		new VerifyIdcard().example();
		assertEquals(10, m_oFake.m_lRequests.size());
		Request tokenRequest = m_oFake.m_lRequests.get(0);
		assertEquals("GET /common/get_token demo_secret", tokenRequest.sMethod + " " + tokenRequest.sPath + " " + tokenRequest.hParams.get("app_secret"));
		// Odd indices are the API calls, and each must carry the token from the answer just before
		// it; for example, i = 5 follows answer 4, which is t3, and i / 2 + 1 = 3.
		for (int i = 1; i < 10; i += 2) {
			Request request = m_oFake.m_lRequests.get(i);
			assertEquals("t" + (i / 2 + 1), request.hParams.get("access_token"));
			assertFalse(request.hParams.containsKey("signature"));
			// Requests 1 and 3 are the submit and its repeat after 40003, while 5, 7 and 9 poll
			// the tid.
			if (i < 4) {
				assertEquals("POST /verify/idcard 511022197604124698", request.sMethod + " " + request.sPath + " " + request.hParams.get("sfzh"));
			} else {
				assertEquals("GET /result/idcard tid7", request.sMethod + " " + request.sPath + " " + request.hParams.get("tid"));
			}
		}
	}
}
