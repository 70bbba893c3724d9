/*
 * Plain holder of a business row: company id, logo, company name, address and distance, all
 * strings with getters and setters.
 */
package com.prinotro.qiandan.modle;

/**
 * 首页热门、推荐商家列表的一行
 */
public class MyFoucusEntity{
	private String company_id;
	private String s_logo;
	private String s_company;
	private String address;
	/**
	 * This is a string, and ListViewAdapter shows it as given; MyFoucusEntity2 keeps distance as a
	 * double instead.
	 */
	private String distance;
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getS_logo() {
		return s_logo;
	}
	public void setS_logo(String s_logo) {
		this.s_logo = s_logo;
	}
	public String getS_company() {
		return s_company;
	}
	public void setS_company(String s_company) {
		this.s_company = s_company;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
