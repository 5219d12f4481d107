/*
 * Serializable response envelope with a numeric code, message, success flag and untyped module
 * payload.
 */
package com.quarivio.mpcare.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
	public int code;
	public String message;
	public boolean success;
	public Object module;
}
