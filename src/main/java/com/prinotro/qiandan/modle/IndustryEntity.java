/*
 * Plain holder of an industry's id, name and logo strings with a getter and setter for each; no
 * field is checked.
 */
package com.prinotro.qiandan.modle;

/**
 * 行业
 */
public class IndustryEntity{
	private String iId;
	private String iName;
	private String iLogo;
	public String getiId() {
		return iId;
	}
	public void setiId(String iId) {
		this.iId = iId;
	}
	public String getiName() {
		return iName;
	}
	public void setiName(String iName) {
		this.iName = iName;
	}
	public String getiLogo() {
		return iLogo;
	}
	public void setiLogo(String iLogo) {
		this.iLogo = iLogo;
	}
}
