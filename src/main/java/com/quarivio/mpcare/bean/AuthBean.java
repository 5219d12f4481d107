/*
 * Response envelope from BaseBean whose payload is typed as Auth in data.
 */
package com.quarivio.mpcare.bean;

public class AuthBean extends BaseBean {
	public Auth data;
}
