/*
 * Holds the picture and link strings of one carousel banner, with a getter and a setter for each.
 */
package net.wr.domain;

/** 轮播图 */
public class Banner {
	private String pic, url;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
