/*
 * Plain data holder for an access token, its expiry text, an id and a tenant name.
 */
package com.quarivio.mpcare.bean;

public class Auth {
	public int id;
	public String access_token;
	public String in_expire;
	public String tenant_name;
}
