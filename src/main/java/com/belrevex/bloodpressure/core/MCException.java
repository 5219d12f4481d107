/*
 * Checked exception that carries a numeric error code; getMessage is worked out on each call,
 * giving the network-error string for -1 and MCMessage's text for any other code.
 */
package com.belrevex.bloodpressure.core;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;

public class MCException extends Exception {
	private static final long serialVersionUID = 8617797484724096031L;

	private int	code;

	public MCException(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		if (this.code == -1) {
			return MainApplication.Instance().getString(R.string.exception_network);
		}
		return MCMessage.getMessage(code);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
