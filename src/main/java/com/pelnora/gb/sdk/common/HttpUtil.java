/*
 * Sends one HTTP request to the verification API and returns the response body as a string. When
 * the parameters carry no access_token, send first adds app_id, a timestamp in seconds and a
 * signature. sendRequest then URL-encodes the parameters into the query string for GET or the form
 * body for POST. The body comes from the error stream for failed statuses and from the input
 * stream otherwise. It is unpacked if gzip or deflate and decoded with the charset named in
 * Content-Type, or UTF-8. Failures while connecting or reading are returned as a JSON string with
 * code -2700 instead of being thrown.
 */
package com.pelnora.gb.sdk.common;

import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.SignatureUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpUtil {

	/**
	 * Captures the text after charset= up to the next whitespace: application/json; charset=GBK
	 * gives GBK.
	 */
	static final transient Pattern pContentType = Pattern.compile("(?i).*charset\\s*=\\s*([^\\s]+)");
	private static String DEAFULT_CHARSET = "UTF-8";
	/**
	 * 提交请求 并返回验证结果
	 *
	 */
	public static String send(String _sUrl, HashMap<String,Object> _hParams, String sRequestMethod){

		//requestMethod 置为大写
		sRequestMethod = sRequestMethod.toUpperCase();
		// The caller's map is changed in place, so these added keys stay in it after the call.
		if (!_hParams.containsKey("access_token")){
			ConfigServer configServer =  ConfigServer.getInstance();
			long ltimestamp = System.currentTimeMillis()/1000;
			_hParams.put("app_id", configServer.getAppId());
			_hParams.put("timestamp", ltimestamp);
			try {
				// If signing fails the error is printed and the request still goes out without a
				// signature entry.
				_hParams.put("signature", SignatureUtils.get_instance().getSignature(ltimestamp));
			} catch (LWException e) {
				e.printStackTrace();
			}
		}

		String sResult = sendRequest(_sUrl, _hParams, sRequestMethod);

		return sResult;
	}

	private static String sendRequest(String url, Map<String, Object> requestParams, String requestMethod) {
		String result = "";
		BufferedReader in = null;
		String paramStr = "";
		// Parameters follow HashMap iteration order, not the order they were put in; only values
		// are URL-encoded, and keys are used as given.
		Iterator<String> iterator = requestParams.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			if( !paramStr.isEmpty() ){
				paramStr += '&';
			}
			try {
				paramStr += key + '='
						+ URLEncoder.encode(requestParams.get(key).toString(), DEAFULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				result = "{\"code\":-2300,\"location\":\"com.pelnora.gb.sdk.common.Request:129\",\"message\":\"api sdk throw exception! "+ e.toString()+"\"}";
			}
		}
		try {
			// 对于GET请求则将参数拼接到URL
			if( requestMethod.equalsIgnoreCase("GET") ){
				// A URL that already has a query string gets & instead: /a?x=1 with the parameter
				// tid=7 becomes /a?x=1&tid=7.
				if( url.indexOf('?') > 0 ){
					url += '&' + paramStr;
				}else{
					url += '?' + paramStr;
				}
			}
			URL realUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.2; SV1; .NET CLR 1.1.4322)");
			connection.setRequestMethod(requestMethod);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept-Language","zh-cn");
			//请求gzip编码数据
			connection.setRequestProperty("Accept-Encoding","gzip, deflate");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setUseCaches(false);
			// api_timeout in milliseconds bounds only the connect; no read timeout is set, and 0
			// means waiting without limit.
			connection.setConnectTimeout(ConfigServer.getInstance().getApiTimeout());
			// 对于POST则在connection写入参数
			if( requestMethod.equalsIgnoreCase("POST") ){
				connection.setRequestMethod("POST");
				if( paramStr != null && !paramStr.trim().equals("") ){
					// Getting the output stream connects the request, so the later connect call
					// only matters for GET.
					OutputStreamWriter w = new OutputStreamWriter(
							connection.getOutputStream(), DEAFULT_CHARSET
					);
					w.write(paramStr);
					w.flush();
				}
			}
			// 建立实际的连接
			connection.connect();
			//若HTTP首部不包含编码信息，则使用默认编码UTF-8解码
			String sCharset = guessCharset(connection.getContentType());
			InputStream is = null;
			ByteArrayOutputStream os = null;
			byte[] bContent = null;
			try {
				is = decodeGzip(connection);
				os = new ByteArrayOutputStream();
				bContent = new byte[1024];

				int len = -1;
				while( (len = is.read(bContent)) != -1){
					os.write(bContent, 0, len);
				}
				bContent = os.toByteArray();
				// A charset name the JVM does not know throws here and ends in the -2700 response.
				result = new String(bContent, sCharset);
			} catch (Exception e){
				// Rethrown so the outer handler builds the error string; the finally block still
				// closes both streams.
				throw e;
			} finally {
				if (is != null){
					try {
						is.close();
					} catch (Exception e){
					}
				}
				if (os != null){
					try {
						os.close();
					} catch (Exception e){
					}
				}
			}
		} catch (Exception e) {
			// Error statuses without a body land here too, because getInputStream throws for HTTP 4xx
			// and 5xx.
			result = "{\"code\":-2700,\"location\":\"com.pelnora.gb.sdk.common.Request:225\",\"message\":\"api sdk throw exception! "+ e.toString()+"\"}";
			e.printStackTrace();
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				result = "{\"code\":-2800,\"location\":\"com.pelnora.gb.sdk.common.Request:234\",\"message\":\"api sdk throw exception! "+ e2.toString()+"\"}";
			}
		}
		return result;
	}

	private static InputStream decodeGzip(URLConnection httpUrlCon) throws Exception{
		// For HTTP 4xx and 5xx the server's error body is read instead.
		InputStream in = ((HttpURLConnection) httpUrlCon).getErrorStream();
		if (in == null){
			in = httpUrlCon.getInputStream();
		}
		// The encoding match is case-insensitive; any other or missing Content-Encoding leaves the
		// stream as it came.
		if (httpUrlCon.getContentEncoding() != null
				&& httpUrlCon.getContentEncoding().equalsIgnoreCase("gzip")){
			in = new GZIPInputStream(in);
		}
		else if ("deflate".equalsIgnoreCase(httpUrlCon.getContentEncoding())){
			in = new InflaterInputStream(in);
		}
		return in;
	}

	private static String guessCharset(String _sContentType){
		// A missing or blank header, or one with no charset parameter, falls back to UTF-8.
		if (_sContentType == null || _sContentType.trim().length() == 0){
			return DEAFULT_CHARSET;
		}
		String sCharset = null;
		final Matcher matchCharset = pContentType.matcher(_sContentType);
		if (matchCharset.find()){
			sCharset = matchCharset.group(1);
		}

		if (sCharset == null || sCharset.trim().length() == 0){
			sCharset = DEAFULT_CHARSET;
		}

		return sCharset;
	}

}
