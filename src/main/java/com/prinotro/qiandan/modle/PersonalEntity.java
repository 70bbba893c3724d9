/*
 * Plain holder of the logged-in user's id, name and portrait, each with a getter and setter.
 */
package com.prinotro.qiandan.modle;

import java.io.Serializable;

/**
 * 登录返回的用户信息
 */
public class PersonalEntity implements Serializable{
	/**
	 * The fixed id keeps the serialized form readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userPortrait;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPortrait() {
		return userPortrait;
	}
	public void setUserPortrait(String userPortrait) {
		this.userPortrait = userPortrait;
	}
}
