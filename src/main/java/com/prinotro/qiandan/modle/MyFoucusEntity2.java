/*
 * Plain holder of a business list row with tag, two ids, logo, company name, address and distance,
 * each with a getter and setter and no checks.
 */
package com.prinotro.qiandan.modle;

/**
 * 商家列表的一行；tag 区分标题行与内容行
 */
public class MyFoucusEntity2{
	private String tag;
	private String sId;
	private String shop_id;
	private String s_logo;
	private String s_company;
	private String address;
	/**
	 * This is the only numeric field here; as a primitive it is 0.0 when never set, while the
	 * strings stay null.
	 */
	private double distance;
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getsId() {
		return sId;
	}
	public void setsId(String sId) {
		this.sId = sId;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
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
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
