/*
 * Exception with code -3 whose getMessage always returns a fixed network-error text instead of
 * consulting MCMessage.
 */
package com.belrevex.bloodpressure.core.exception;

import com.belrevex.bloodpressure.core.MCException;

public class MCJSONException extends MCException {

	private static final long serialVersionUID = 8464324927309260333L;

	public MCJSONException() {
		super(-3);
	}

	@Override
	public String getMessage() {
		return "网络异常";
	}

}
