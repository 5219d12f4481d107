/*
 * Response bean extending BaseBean with a single String payload.
 */
package com.quarivio.mpcare.bean.result;

import com.quarivio.mpcare.bean.BaseBean;

public class StringResult extends BaseBean{
	public String data;
}
