/*
 * Checks that getTid throws on an error answer, with the whole answer text as the exception
 * message.
 */
package com.pelnora.gb.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VerifyUtilTest {

	@Test
	public void getTidThrowsTheAnswerOnAnError(){
		String sAnswer = "{\"error\":40008,\"data\":{}}";
		try {
			VerifyUtil.getTid(sAnswer);
			fail();
		} catch (LWException e) {
			assertEquals(sAnswer, e.getMessage());
		}
	}
}
