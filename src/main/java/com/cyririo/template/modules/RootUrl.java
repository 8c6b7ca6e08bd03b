/*
 * Pairs a page address with the addresses of the resources that page loads, for offline download.
 * Unlike the other beans here it is not Serializable.
 */
package com.cyririo.template.modules;

import java.util.List;

/**
 * 离线下载的页面及其资源地址
 */
public class RootUrl {

	//页面地址
	private String rootUrl;

	//页面加载的资源地址
	private List<String> resourceUrls;

	public String getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	/**
	 * Returns the stored list itself, which is null when unset.
	 */
	public List<String> getResourceUrls() {
		return resourceUrls;
	}

	public void setResourceUrls(List<String> resourceUrls) {
		this.resourceUrls = resourceUrls;
	}

}
