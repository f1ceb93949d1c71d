package com.pelnora.gb.sdk.util;

import com.pelnora.gb.sdk.util.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the API's answers: {"error":N,"data":{...}}.
 */
public class VerifyUtil {

	/**
	 * Returns data.tid of a submit answer; any error other than 0 is thrown with the answer.
	 */
	public static String getTid(String _sResponeContent) throws LWException{
		HashMap<String, Object> hResult = handleResult(_sResponeContent);
		// handleResult always stores error as an Integer, so this unboxing never meets null.
		if ((Integer)hResult.get("error") != 0){
			throw new LWException(_sResponeContent);
		}
		// The answer is parsed again; a missing data or tid throws org.json's unchecked
		// JSONException, not LWException.
		return new JSONObject(_sResponeContent).getJSONObject("data").getString("tid");
	}

	/**
	 * Returns the answer's top-level fields, "error" as an Integer.
	 */
	public static HashMap<String, Object> handleResult(String _sResult) throws LWException{
		try {
			JSONObject jsonResult = new JSONObject(_sResult);
			HashMap<String, Object> hResult = new HashMap<String, Object>(jsonResult.toMap());
			// Overwrites the toMap value with getInt, which throws when error is missing or not a
			// number, so callers can unbox it.
			hResult.put("error", jsonResult.getInt("error"));
			return hResult;
		} catch (Exception e) {
			throw new LWException("Read result error. " + _sResult, e);
		}
	}
}
