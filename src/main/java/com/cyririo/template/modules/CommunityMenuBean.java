/*
 * Serializable menu entry holding title, type, link and navihide, all as strings. Nothing here
 * checks type against link, so readers decide when link applies.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * 菜单项，type为link时打开link
 */
public class CommunityMenuBean implements Serializable {

	//标题
	private String title;

	//类型
	private String type;

	//链接
	private String link;

	//是否隐藏导航栏
	private String navihide;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Returns the stored string as is, which is null when unset.
	 */
	public String getNavihide() {
		return navihide;
	}

	public void setNavihide(String navihide) {
		this.navihide = navihide;
	}

}
