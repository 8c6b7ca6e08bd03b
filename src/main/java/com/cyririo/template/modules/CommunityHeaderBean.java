/*
 * Serializable holder for a forum section's id, title and menu entries. CommunityMenuBean is
 * Serializable too, so serializing a header also needs a list implementation that is serializable.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 社区头部数据：版块和菜单
 */
public class CommunityHeaderBean implements Serializable {

	//版块id
	private String fid;

	//版块名称
	private String title;

	//菜单
	private List<CommunityMenuBean> menu;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list itself, which is null if it was never set.
	 */
	public List<CommunityMenuBean> getMenu() {
		return menu;
	}

	public void setMenu(List<CommunityMenuBean> menu) {
		this.menu = menu;
	}

}
