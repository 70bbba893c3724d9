/*
 * Plain holder of one submitted record: creation time, company name and link, telephone and
 * requirement, all strings with a getter and setter each.
 */
package com.prinotro.qiandan.modle;

/**
 * 我的提交记录
 */
public class MyRecordEntity{
	/**
	 * Stored as text; no date parsing or ordering is done here.
	 */
	private String create_time;
	private String company_name;
	private String company_link;
	private String telephone;
	/**
	 * Free text as received; no length or format rule applies in this class.
	 */
	private String requirement;
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getCompany_link() {
		return company_link;
	}
	public void setCompany_link(String company_link) {
		this.company_link = company_link;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getRequirement() {
		return requirement;
	}
	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
}
