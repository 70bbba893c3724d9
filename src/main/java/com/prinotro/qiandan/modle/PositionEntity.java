/*
 * Plain holder of a city name and its id, both strings with a getter and setter.
 */
package com.prinotro.qiandan.modle;

/**
 * 定位所在城市
 */
public class PositionEntity{
	private String city;
	private String city_id;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
}
