/*
 * Plain holder of an article's logo, title, update time, description and link, all as strings with
 * a getter and setter each.
 */
package com.prinotro.qiandan.modle;

/**
 * 文章
 */
public class ArticalEntity{
	private String logo;
	private String title;
	/**
	 * Kept as received text; nothing here parses or formats it as a time.
	 */
	private String update_time;
	private String description;
	private String article_url;
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getArticle_url() {
		return article_url;
	}
	public void setArticle_url(String article_url) {
		this.article_url = article_url;
	}
}
