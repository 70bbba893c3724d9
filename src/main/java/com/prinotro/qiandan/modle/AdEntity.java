/*
 * Holds seven string fields for one ad record, each with a plain getter and setter. There are no
 * defaults or checks, so any field never set reads as null.
 */
package com.prinotro.qiandan.modle;

public class AdEntity{
	private String aId;
	private String aMediaType;
	private String aName;
	private String aLink;
	private String aCode;
	/**
	 * The last two fields use underscore names, unlike the a-prefixed ones, and their accessors
	 * keep the same spelling.
	 */
	private String link_type;
	private String company_id;
	public String getaId() {
		return aId;
	}
	public void setaId(String aId) {
		this.aId = aId;
	}
	public String getaMediaType() {
		return aMediaType;
	}
	public void setaMediaType(String aMediaType) {
		this.aMediaType = aMediaType;
	}
	public String getaName() {
		return aName;
	}
	public void setaName(String aName) {
		this.aName = aName;
	}
	public String getaLink() {
		return aLink;
	}
	public void setaLink(String aLink) {
		this.aLink = aLink;
	}
	public String getaCode() {
		return aCode;
	}
	public void setaCode(String aCode) {
		this.aCode = aCode;
	}
	public String getLink_type() {
		return link_type;
	}
	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
}
