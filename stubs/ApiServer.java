/*
 * Stand-in for the remote verification API, so that the SDK's examples run on this machine; it is
 * not part of the SDK. Start it from the project's root with: java stubs/ApiServer.java
 * It reads host (for its port), app_id and app_secret from src/main/resources/pelnora.properties,
 * and the records that it checks against from stubs/records.txt.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ApiServer {

	private static final long TWO_HOURS = 2 * 3600;
	private static final List<String> SIGN_FIELDS = Arrays.asList("app_id", "timestamp", "signature", "access_token");
	private static final Map<String, String> KEY_FIELDS = new HashMap<String, String>();
	private static final Map<String, Integer> MISSING_KEY_ERRORS = new HashMap<String, Integer>();
	static {
		KEY_FIELDS.put("idcard", "sfzh");
		KEY_FIELDS.put("driver", "jszh");
		KEY_FIELDS.put("vehicle", "hphm");
		MISSING_KEY_ERRORS.put("idcard", 44001);
		MISSING_KEY_ERRORS.put("driver", 44002);
		MISSING_KEY_ERRORS.put("vehicle", 44003);
	}

	private static Properties m_oConfig = new Properties();
	/** kind -> key value -> record */
	private static Map<String, Map<String, Map<String, String>>> m_hRecords = new HashMap<String, Map<String, Map<String, String>>>();
	/** access token -> expiry in seconds */
	private static Map<String, Long> m_hTokens = new HashMap<String, Long>();
	private static Map<String, Task> m_hTasks = new HashMap<String, Task>();

	private static class Task {
		String sKind;
		long lCreated = System.currentTimeMillis();
		Map<String, Object> hData = new LinkedHashMap<String, Object>();
	}

	public static void main(String[] args) throws Exception {
		try (InputStream is = new FileInputStream("src/main/resources/pelnora.properties")) {
			m_oConfig.load(is);
		}
		for (String sLine : Files.readAllLines(Paths.get("stubs/records.txt"), StandardCharsets.UTF_8)) {
			String[] aWords = sLine.trim().split("\\s+");
			if (aWords[0].isEmpty() || aWords[0].startsWith("#")) {
				continue;
			}
			Map<String, String> hRecord = new LinkedHashMap<String, String>();
			for (int i = 1; i < aWords.length; i++) {
				String[] aField = aWords[i].split("=", 2);
				hRecord.put(aField[0], aField[1]);
			}
			m_hRecords.computeIfAbsent(aWords[0], k -> new HashMap<String, Map<String, String>>())
					.put(hRecord.get(KEY_FIELDS.get(aWords[0])), hRecord);
		}
		int nPort = URI.create(m_oConfig.getProperty("host")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", nPort == -1 ? 80 : nPort), 0);
		server.createContext("/", ApiServer::handle);
		server.start();
		System.out.println("Stand-in API server on " + server.getAddress());
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String sPath = exchange.getRequestURI().getPath();
		String sQuery = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			sQuery = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> hParams = new LinkedHashMap<String, String>();
		for (String sPair : (sQuery == null ? "" : sQuery).split("&")) {
			if (!sPair.isEmpty()) {
				String[] aPair = sPair.split("=", 2);
				hParams.put(URLDecoder.decode(aPair[0], "UTF-8"), aPair.length > 1 ? URLDecoder.decode(aPair[1], "UTF-8") : "");
			}
		}
		System.out.println(exchange.getRequestMethod() + " " + sPath + " " + hParams);
		String sAnswer = answer(sPath, hParams, exchange);
		System.out.println("  -> " + sAnswer);
		byte[] bAnswer = sAnswer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bAnswer.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bAnswer);
		}
	}

	private static String answer(String _sPath, Map<String, String> _hParams, HttpExchange _exchange) {
		Map<String, Object> hData = new LinkedHashMap<String, Object>();
		long lNow = System.currentTimeMillis() / 1000;
		if (_sPath.equals("/common/get_token")) {
			if (!m_oConfig.getProperty("app_id").equals(_hParams.get("app_id"))) {
				return json(40002, hData);
			}
			if (!m_oConfig.getProperty("app_secret").equals(_hParams.get("app_secret"))) {
				return json(40001, hData);
			}
			String sToken = UUID.randomUUID().toString().replace("-", "");
			m_hTokens.put(sToken, lNow + TWO_HOURS);
			hData.put("access_token", sToken);
			return json(0, hData);
		}
		if (!_sPath.matches("/common/get_server_ip|/vin|/(verify|status|result)/(idcard|driver|vehicle)|/basic/vehicle")) {
			return json(40400, hData);
		}
		if (_hParams.containsKey("access_token")) {
			Long lExpiry = m_hTokens.get(_hParams.get("access_token"));
			if (lExpiry == null || lExpiry < lNow) {
				return json(40003, hData);
			}
		} else if (!isSigned(_hParams, lNow)) {
			return json(40008, hData);
		}
		String[] aPath = _sPath.split("/");
		if (_sPath.equals("/common/get_server_ip")) {
			hData.put("ip", _exchange.getLocalAddress().getAddress().getHostAddress());
		} else if (_sPath.equals("/vin")) {
			String sVin = _hParams.get("vin");
			if (sVin == null || !sVin.matches("[A-Za-z0-9]{17}")) {
				return json(44009, hData);
			}
			for (Map<String, String> hRecord : m_hRecords.get("vehicle").values()) {
				if (sVin.equalsIgnoreCase(hRecord.get("clsbdh"))) {
					hData.putAll(hRecord);
				}
			}
		} else if (aPath[1].equals("result")) {
			Task task = m_hTasks.get(_hParams.get("tid"));
			if (task == null || !task.sKind.equals(aPath[2])) {
				return json(44004, hData);
			}
			if (System.currentTimeMillis() - task.lCreated < 1000) {
				return json(44206, hData);
			}
			hData = task.hData;
		} else {
			String sKey = _hParams.get(KEY_FIELDS.get(aPath[2]));
			if (sKey == null || sKey.isEmpty()) {
				return json(MISSING_KEY_ERRORS.get(aPath[2]), hData);
			}
			Map<String, String> hRecord = m_hRecords.get(aPath[2]).get(sKey);
			Task task = new Task();
			task.sKind = aPath[2];
			task.hData.put("result", 1);
			if (aPath[1].equals("verify")) {
				for (String sField : _hParams.keySet()) {
					if (!SIGN_FIELDS.contains(sField)) {
						task.hData.put(sField, hRecord == null ? -1 : _hParams.get(sField).equals(hRecord.get(sField)) ? 1 : 0);
					}
				}
			} else if (aPath[1].equals("status")) {
				task.hData.put("zt", hRecord == null ? (Object) (-1) : hRecord.get("zt"));
			} else if (hRecord != null) {
				task.hData.putAll(hRecord);
			}
			String sTid = UUID.randomUUID().toString().replace("-", "");
			m_hTasks.put(sTid, task);
			hData.put("tid", sTid);
		}
		return json(0, hData);
	}

	/** The signature is MD5(app_id + app_secret + timestamp) in lower-case hex, the timestamp within two hours of now. */
	private static boolean isSigned(Map<String, String> _hParams, long _lNow) {
		String sAppId = m_oConfig.getProperty("app_id");
		String sTimestamp = _hParams.get("timestamp");
		if (!sAppId.equals(_hParams.get("app_id")) || sTimestamp == null || !sTimestamp.matches("\\d{1,18}")
				|| Math.abs(_lNow - Long.parseLong(sTimestamp)) > TWO_HOURS) {
			return false;
		}
		try {
			byte[] bDigest = MessageDigest.getInstance("MD5")
					.digest((sAppId + m_oConfig.getProperty("app_secret") + sTimestamp).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, bDigest)).equals(_hParams.get("signature"));
		} catch (Exception e) {
			return false;
		}
	}

	private static String json(int _nError, Map<String, Object> _hData) {
		StringBuilder sb = new StringBuilder("{\"error\":" + _nError + ",\"data\":{");
		for (Map.Entry<String, Object> aEntry : _hData.entrySet()) {
			if (sb.charAt(sb.length() - 1) != '{') {
				sb.append(',');
			}
			sb.append(quote(aEntry.getKey())).append(':');
			sb.append(aEntry.getValue() instanceof Integer ? aEntry.getValue() : quote(String.valueOf(aEntry.getValue())));
		}
		return sb.append("}}").toString();
	}

	private static String quote(String _sValue) {
		return "\"" + _sValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
