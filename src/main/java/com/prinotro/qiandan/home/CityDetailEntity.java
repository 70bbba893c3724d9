/*
 * Plain holder of a city's name, id and tag strings, each with a getter and setter and no checks.
 */
package com.prinotro.qiandan.home;

/**
 * 城市；tag 为分组标题行的字母
 */
public class CityDetailEntity{
	private String city;
	private String id;
	private String tag;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
