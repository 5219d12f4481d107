/*
 * Carries a user identifier as a single public field.
 */
package com.quarivio.mpcare.bean;

public class UserBean {
    public String userId;
}
