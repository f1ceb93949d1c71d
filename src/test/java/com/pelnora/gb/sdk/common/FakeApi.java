/*
 * Plays the remote API for tests as a JUnit rule. before() starts an HttpServer on a free loopback
 * port and points ConfigServer's host at it, and after() stops it. Tests queue answers with
 * answer(); handle() records every incoming request in m_lRequests and replies with the next
 * queued answer in FIFO order. isSigned lets a test recompute the signature a request carries,
 * using the app secret from ConfigServer.
 */
package com.pelnora.gb.sdk.common;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.rules.ExternalResource;

/**
 * Fake API server for the tests, a JUnit rule on a free localhost port: answers from what a test
 * queues, keeps the requests it got, and points ConfigServer's host at itself.
 */
public class FakeApi extends ExternalResource {

	public static class Request {
		public String sMethod;
		public String sPath;
		public String sQuery;
		public String sBody;
		/**
		 * Query and form-body parameters are merged here with URL-decoded values; a key present in
		 * both keeps the body's value because the body is parsed second.
		 */
		public Map<String, String> hParams = new HashMap<String, String>();
	}

	/** Each answer: HTTP status, body, Content-Type, Content-Encoding (gzip, deflate or null). */
	private LinkedList<Object[]> m_lAnswers = new LinkedList<Object[]>();
	/**
	 * Grows by one entry for each request, in arrival order, and tests may clear it between cases.
	 */
	public List<Request> m_lRequests = new ArrayList<Request>();
	private HttpServer m_oServer;

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system choose a free port, which getUrl reads back.
		m_oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_oServer.createContext("/", this::handle);
		m_oServer.start();
		ConfigServer configServer = ConfigServer.getInstance();
		// The first read loads pelnora.properties, so the host set after it stays.
		configServer.getHost();
		configServer.m_oProperties.setProperty("host", getUrl());
	}

	public String getUrl(){
		return "http://127.0.0.1:" + m_oServer.getAddress().getPort();
	}

	/**
	 * Each string becomes its own 200 answer with a UTF-8 JSON content type, queued in argument
	 * order.
	 */
	public synchronized void answer(String... _aJson) throws IOException {
		for (String sJson : _aJson){
			answer(200, sJson.getBytes("UTF-8"), "application/json; charset=UTF-8", null);
		}
	}

	public synchronized void answer(int _nStatus, byte[] _bBody, String _sContentType, String _sEncoding){
		m_lAnswers.add(new Object[]{_nStatus, _bBody, _sContentType, _sEncoding});
	}

	/** The server's check: signature is MD5(app_id + app_secret + timestamp) in lower-case hex. */
	public boolean isSigned(Request _oRequest) throws Exception {
		// Takes app_id and timestamp from the request but the secret from ConfigServer; a missing
		// parameter concatenates as "null", so such a request fails the match.
		String sSource = _oRequest.hParams.get("app_id") + ConfigServer.getInstance().getAppSecret()
				+ _oRequest.hParams.get("timestamp");
		byte[] bDigest = MessageDigest.getInstance("MD5").digest(sSource.getBytes("UTF-8"));
		// A missing signature gives equals(null), which is false.
		return String.format("%032x", new BigInteger(1, bDigest)).equals(_oRequest.hParams.get("signature"));
	}

	@Override
	protected void after(){
		m_oServer.stop(0);
	}

	/**
	 * Synchronized like answer(), so the test thread queueing answers and the server's handler
	 * thread take turns on m_lAnswers.
	 */
	private synchronized void handle(HttpExchange _oExchange) throws IOException {
		Request request = new Request();
		request.sMethod = _oExchange.getRequestMethod();
		request.sPath = _oExchange.getRequestURI().getPath();
		request.sQuery = _oExchange.getRequestURI().getRawQuery();
		request.sBody = new String(read(_oExchange.getRequestBody()), "UTF-8");
		// A GET has an empty body, and a POST with no query gives a raw query of null, so the
		// joined string contains pieces without '='; the length check drops them, e.g.
		// "null&xm=%E5..." yields only xm.
		for (String sPair : (request.sQuery + "&" + request.sBody).split("&")){
			String[] aPair = sPair.split("=", 2);
			if (aPair.length == 2){
				// Only values are decoded, and keys are stored raw.
				request.hParams.put(aPair[0], URLDecoder.decode(aPair[1], "UTF-8"));
			}
		}
		m_lRequests.add(request);
		// An empty queue gives null, answered by a 404 with no body.
		Object[] aAnswer = m_lAnswers.poll();
		if (aAnswer == null){
			_oExchange.sendResponseHeaders(404, -1);
			_oExchange.close();
			return;
		}
		byte[] bBody = (byte[]) aAnswer[1];
		String sEncoding = (String) aAnswer[3];
		if (sEncoding != null){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Any encoding other than "gzip" is written by a plain DeflaterOutputStream, i.e.
			// zlib-wrapped deflate data.
			DeflaterOutputStream zip = sEncoding.equals("gzip") ? new GZIPOutputStream(os) : new DeflaterOutputStream(os);
			zip.write(bBody);
			zip.close();
			bBody = os.toByteArray();
			_oExchange.getResponseHeaders().set("Content-Encoding", sEncoding);
		}
		_oExchange.getResponseHeaders().set("Content-Type", (String) aAnswer[2]);
		// The length sent is that of the possibly compressed bytes, not of the original body.
		_oExchange.sendResponseHeaders((Integer) aAnswer[0], bBody.length);
		OutputStream os = _oExchange.getResponseBody();
		os.write(bBody);
		os.close();
	}

	private static byte[] read(InputStream _isBody) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] bBuffer = new byte[1024];
		int nLength;
		while ((nLength = _isBody.read(bBuffer)) != -1){
			os.write(bBuffer, 0, nLength);
		}
		return os.toByteArray();
	}
}
