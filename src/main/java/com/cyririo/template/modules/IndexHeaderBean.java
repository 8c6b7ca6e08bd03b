/*
 * Serializable carousel item that holds a picture address and a target link as strings, both null
 * until set.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * 轮播的活动
 */
public class IndexHeaderBean implements Serializable {

	//图片地址
	private String pic;

	//链接
	private String url;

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
