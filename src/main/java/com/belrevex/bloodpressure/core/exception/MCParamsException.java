/*
 * Code -2 exception whose getMessage returns a fixed parameter-error text instead of looking up
 * MCMessage.
 */
package com.belrevex.bloodpressure.core.exception;

import com.belrevex.bloodpressure.core.MCException;

public class MCParamsException extends MCException {

	private static final long serialVersionUID = 5520343320238675114L;

	public MCParamsException() {
		super(-2);
	}

	@Override
	public String getMessage() {
		return "参数异常";
	}

}
