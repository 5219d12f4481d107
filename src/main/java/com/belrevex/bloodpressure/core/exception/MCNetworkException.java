/*
 * Code -3 exception whose getMessage returns a fixed network-error text, bypassing both
 * MCException's -1 branch and MCMessage.
 */
package com.belrevex.bloodpressure.core.exception;

import com.belrevex.bloodpressure.core.MCException;

public class MCNetworkException extends MCException {

	private static final long serialVersionUID = -5832635163042803262L;
	
	public MCNetworkException() {
		super(-3);
	}
	
	@Override
	public String getMessage() {
		return "网络异常";
	}

}
