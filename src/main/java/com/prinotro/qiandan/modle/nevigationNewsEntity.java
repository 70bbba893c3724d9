/*
 * Plain holder of one message: content, shop logo, company name and date, all strings with a
 * getter and setter each.
 */
package com.prinotro.qiandan.modle;

/**
 * 系统消息、商家消息
 */
public class nevigationNewsEntity{
	private String content;
	private String shop_logo;
	private String company_name;
	/**
	 * Kept as text; nothing here parses or sorts by it.
	 */
	private String date;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getShop_logo() {
		return shop_logo;
	}
	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
