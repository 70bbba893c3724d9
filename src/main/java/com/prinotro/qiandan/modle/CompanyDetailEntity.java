/*
 * Holds the details of one company as plain fields with a getter and setter for each, and has no
 * logic of its own. It implements Serializable, so a whole instance can be written into an Intent
 * extra or a Bundle. All fields are strings except collect_status, which is an int and so reads as
 * 0 rather than null when unset. Six numbered image fields give a fixed number of picture slots
 * instead of a list.
 */
package com.prinotro.qiandan.modle;

import java.io.Serializable;

public class CompanyDetailEntity implements Serializable{
	/**
	 * Being a primitive, this value cannot tell a missing status apart from an explicit 0.
	 */
	private int collect_status;
	private String address;
	private String s_company;
	private String industry;
	private String industry_id;
	private String business_info;
	private String company_info;
	private String contact;
	private String link_number;
	/**
	 * Each of the six slots is read and written separately, so callers that show all the images
	 * must check each getter for null.
	 */
	private String company_img_1;
	private String company_img_2;
	private String company_img_3;
	private String company_img_4;
	private String company_img_5;
	private String company_img_6;
	private String s_logo;
	private String company_url;
	private String commission_info;
	private String user_id;
	private String shop_id;
	/**
	 * The accessors follow the field spelling, including underscores, so shop_id is read through
	 * getShop_id.
	 */
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getS_logo() {
		return s_logo;
	}
	public void setS_logo(String s_logo) {
		this.s_logo = s_logo;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getS_company() {
		return s_company;
	}
	public void setS_company(String s_company) {
		this.s_company = s_company;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getIndustry_id() {
		return industry_id;
	}
	public void setIndustry_id(String industry_id) {
		this.industry_id = industry_id;
	}
	public String getBusiness_info() {
		return business_info;
	}
	public void setBusiness_info(String business_info) {
		this.business_info = business_info;
	}
	public String getCompany_info() {
		return company_info;
	}
	public void setCompany_info(String company_info) {
		this.company_info = company_info;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getLink_number() {
		return link_number;
	}
	public void setLink_number(String link_number) {
		this.link_number = link_number;
	}

	public String getCompany_img_1() {
		return company_img_1;
	}

	public void setCompany_img_1(String company_img_1) {
		this.company_img_1 = company_img_1;
	}

	public String getCompany_img_2() {
		return company_img_2;
	}

	public void setCompany_img_2(String company_img_2) {
		this.company_img_2 = company_img_2;
	}

	public String getCompany_img_3() {
		return company_img_3;
	}

	public void setCompany_img_3(String company_img_3) {
		this.company_img_3 = company_img_3;
	}

	public String getCompany_img_4() {
		return company_img_4;
	}

	public void setCompany_img_4(String company_img_4) {
		this.company_img_4 = company_img_4;
	}

	public String getCompany_img_5() {
		return company_img_5;
	}

	public void setCompany_img_5(String company_img_5) {
		this.company_img_5 = company_img_5;
	}

	public String getCompany_img_6() {
		return company_img_6;
	}

	public void setCompany_img_6(String company_img_6) {
		this.company_img_6 = company_img_6;
	}

	public int getCollect_status() {
		return collect_status;
	}
	public void setCollect_status(int collect_status) {
		this.collect_status = collect_status;
	}

	public String getCompany_url() {
		return company_url;
	}

	public void setCompany_url(String company_url) {
		this.company_url = company_url;
	}
	public String getCommission_info() {
		return commission_info;
	}
	public void setCommission_info(String commission_info) {
		this.commission_info = commission_info;
	}
}
