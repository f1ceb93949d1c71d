package com.pelnora.gb.sdk.signature.verify.example;

import com.pelnora.gb.sdk.common.HttpUtil;
import com.pelnora.gb.sdk.util.LWException;
import com.pelnora.gb.sdk.util.VerifyUtil;

import java.util.HashMap;

/**
 * Base of the signed examples: each submits a task in example() and polls its result here.
 */
public abstract class BaseVerifyExample {

	public abstract void example() throws LWException;

	/**
	 * Asks again every second while the server answers 44206 (task not finished), then returns
	 * the last answer.
	 */
	public String getResult(String _sUrl, HashMap<String,Object> _hParams, String _sRequestMethod) throws LWException {
		// Polling has no attempt limit: while every answer stays at 44206, this loop keeps asking.
		while (true) {
			String sResult = HttpUtil.send(_sUrl, _hParams, _sRequestMethod);
			// Any other answer, including an error, is returned as is; text that is not JSON or
			// has no integer error throws LWException.
			int nError = (Integer)VerifyUtil.handleResult(sResult).get("error");
			if (nError != 44206) {
				return sResult;
			}
			System.out.println("Please wait task response. " + sResult);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
