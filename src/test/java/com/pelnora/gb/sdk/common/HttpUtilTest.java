/*
 * Checks HttpUtil.send against FakeApi: GET puts parameters in the query and POST in the body,
 * gzip and deflate answers in GBK come back as the original text, an HTTP 500 still returns the
 * server's body, and a refused connection returns an SDK error JSON with code -2700 rather than
 * throwing.
 */
package com.pelnora.gb.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;

public class HttpUtilTest {

	@Rule
	public FakeApi m_oFake = new FakeApi();

	private static HashMap<String, Object> params(){
		HashMap<String, Object> hParams = new HashMap<String, Object>();
		hParams.put("xm", "张三");
		return hParams;
	}

	@Test
	public void getPutsParametersInTheQueryAndPostInTheBody() throws Exception {
		m_oFake.answer("{\"error\":0}", "{\"error\":0}");
		// Uses a URL that already has a query and a lower-case method name, and the added
		// parameters must follow b=1.
		HttpUtil.send(m_oFake.getUrl() + "/a?b=1", params(), "get");
		HttpUtil.send(m_oFake.getUrl() + "/c", params(), "post");
		FakeApi.Request get = m_oFake.m_lRequests.get(0);
		assertEquals("GET", get.sMethod);
		assertTrue(get.sQuery.startsWith("b=1&"));
		assertEquals("张三", get.hParams.get("xm"));
		assertEquals("", get.sBody);
		FakeApi.Request post = m_oFake.m_lRequests.get(1);
		assertEquals("POST", post.sMethod);
		// A null raw query means the POST sent its parameters only in the body.
		assertNull(post.sQuery);
		assertEquals("张三", post.hParams.get("xm"));
	}

	@Test
	public void answerIsUnpackedAndDecodedWithItsCharset() throws Exception {
		String sAnswer = "{\"error\":0,\"data\":{\"xm\":\"张三\"}}";
		// Both bodies are GBK bytes, so send must decode using the charset from Content-Type to
		// get 张三 back.
		m_oFake.answer(200, sAnswer.getBytes("GBK"), "application/json; charset=GBK", "gzip");
		m_oFake.answer(200, sAnswer.getBytes("GBK"), "application/json; charset=GBK", "deflate");
		assertEquals(sAnswer, HttpUtil.send(m_oFake.getUrl() + "/a", params(), "GET"));
		assertEquals(sAnswer, HttpUtil.send(m_oFake.getUrl() + "/a", params(), "GET"));
	}

	@Test
	public void errorStatusGivesTheServersBody() throws Exception {
		String sAnswer = "{\"error\":50000,\"message\":\"服务器错误\"}";
		m_oFake.answer(500, sAnswer.getBytes("UTF-8"), "application/json; charset=UTF-8", null);
		assertEquals(sAnswer, HttpUtil.send(m_oFake.getUrl() + "/a", params(), "POST"));
	}

	@Test
	public void unreachableHostGivesTheSdkError() throws Exception {
		// Binding port 0 and then closing the socket gives a port that most likely has no
		// listener, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int nPort = socket.getLocalPort();
		socket.close();
		String sResult = HttpUtil.send("http://127.0.0.1:" + nPort + "/a", params(), "GET");
		assertTrue(sResult, sResult.startsWith("{\"code\":-2700"));
	}
}
