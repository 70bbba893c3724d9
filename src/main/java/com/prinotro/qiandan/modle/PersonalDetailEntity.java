/*
 * Plain holder of a user's profile: name, portrait, mobile, verification status, real name and ID
 * number, each with a getter and setter.
 */
package com.prinotro.qiandan.modle;

import java.io.Serializable;

/**
 * 个人资料，status 0 未认证、1 审核中、2 已通过、3 未通过
 */
public class PersonalDetailEntity implements Serializable{
	/**
	 * Serializable with a fixed id so it can travel in a Bundle; SettingFragment reads it back
	 * with getSerializable under "data".
	 */
	private static final long serialVersionUID = 1L;
	private String userName;
	private String userPortrait;
	private String userMobile;
	/**
	 * Held as a string here, while RealNameFragment reads the status from JSON as an integer.
	 */
	private String status;
	private String real_name;
	private String real_id;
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
	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getReal_id() {
		return real_id;
	}
	public void setReal_id(String real_id) {
		this.real_id = real_id;
	}
}
