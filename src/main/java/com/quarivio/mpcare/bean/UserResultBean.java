/*
 * Result wrapper whose data field carries the returned UserBean.
 */
package com.quarivio.mpcare.bean;

public class UserResultBean extends BaseBean{
    public UserBean data;
}
