/*
 * Holds one announcement as seven string fields, each set through a setter. Only name and summary
 * can be read back, and any field never set stays null.
 */
package net.wr.domain;

/** 公告（喇叭） */
public class Announcement {
	private String urlPath, id, name, siteId, summary, litpicPath, sortName;

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setLitpicPath(String litpicPath) {
		this.litpicPath = litpicPath;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
