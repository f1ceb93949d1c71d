/*
 * Runs each signed example against FakeApi and checks its requests. Each must POST to its submit
 * path with its key field, app_id demo_app and a valid signature, then GET its result path twice
 * with the tid, because the first poll is answered 44206. The second test checks that Vin and
 * GetServerIp each make one signed call.
 */
package com.pelnora.gb.sdk.signature.verify.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnora.gb.sdk.common.FakeApi;
import com.pelnora.gb.sdk.common.FakeApi.Request;

import org.junit.Rule;
import org.junit.Test;

public class SignedExamplesTest {

	@Rule
	public FakeApi m_oFake = new FakeApi();

	@Test
	public void eachSubmitsSignedThenPollsItsResultPath() throws Exception {
		Object[][] aCases = {
				{new VerifyIdcard(), "/verify/idcard", "sfzh", "/result/idcard"},
				{new StatusIdcard(), "/status/idcard", "sfzh", "/result/idcard"},
				{new VerifyDriver(), "/verify/driver", "jszh", "/result/driver"},
				{new StatusDriver(), "/status/driver", "jszh", "/result/driver"},
				{new VerifyVehicle(), "/verify/vehicle", "hphm", "/result/vehicle"},
				{new StatusVehicle(), "/status/vehicle", "hphm", "/result/vehicle"},
				{new BasicVehicle(), "/basic/vehicle", "hphm", "/result/vehicle"},
		};
		for (Object[] aCase : aCases) {
			// Only the request list is cleared between cases; each case queues exactly the three
			// answers it uses, so a case that sent an extra request would consume answers meant
			// for the next case.
			m_oFake.m_lRequests.clear();
			m_oFake.answer("{\"error\":0,\"data\":{\"tid\":\"tid9\"}}", "{\"error\":44206,\"data\":{}}", "{\"error\":0,\"data\":{\"result\":1}}");
			((BaseVerifyExample) aCase[0]).example();
			// The three requests are the submit, the poll answered 44206 and the final poll.
			assertEquals(3, m_oFake.m_lRequests.size());
			Request submit = m_oFake.m_lRequests.get(0);
			assertEquals("POST " + aCase[1], submit.sMethod + " " + submit.sPath);
			assertTrue(submit.hParams.containsKey((String) aCase[2]));
			assertEquals("demo_app", submit.hParams.get("app_id"));
			assertTrue(m_oFake.isSigned(submit));
			for (Request result : m_oFake.m_lRequests.subList(1, 3)) {
				assertEquals("GET " + aCase[3] + " tid9", result.sMethod + " " + result.sPath + " " + result.hParams.get("tid"));
			}
		}
	}

	@Test
	public void vinPostsAndServerIpGetsOneSignedCall() throws Exception {
		// Vin's answer is queued first because the two mains run in that order and the fake
		// answers in arrival order.
		m_oFake.answer("{\"error\":0,\"data\":{}}", "{\"error\":0,\"data\":{\"ip\":\"127.0.0.1\"}}");
		Vin.main(new String[0]);
		GetServerIp.main(new String[0]);
		assertEquals(2, m_oFake.m_lRequests.size());
		Request vin = m_oFake.m_lRequests.get(0);
		assertEquals("POST /vin LSVAA00000A123456", vin.sMethod + " " + vin.sPath + " " + vin.hParams.get("vin"));
		Request serverIp = m_oFake.m_lRequests.get(1);
		assertEquals("GET /common/get_server_ip", serverIp.sMethod + " " + serverIp.sPath);
		assertTrue(m_oFake.isSigned(vin) && m_oFake.isSigned(serverIp));
	}
}
