package com.pelnora.gb.sdk.util.json;

/**
 * The SDK's JSON object; parsing and access are org.json's.
 */
public class JSONObject extends org.json.JSONObject {

	/**
	 * Text that is not a JSON object throws org.json's unchecked JSONException.
	 */
	public JSONObject(String _sSource){
		super(_sSource);
	}
}
