package com.pelnora.gb.sdk.util;

/**
 * Checked exception of the SDK: configuration, signing and API answer errors.
 */
public class LWException extends Exception {

	private static final long serialVersionUID = 1L;

	public LWException(String _sMessage){
		super(_sMessage);
	}

	/**
	 * Keeps the cause, so the underlying parse or digest failure stays in the stack trace.
	 */
	public LWException(String _sMessage, Throwable _oCause){
		super(_sMessage, _oCause);
	}
}
