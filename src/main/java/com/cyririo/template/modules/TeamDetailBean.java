/*
 * Serializable record of a user's team profile: game id, nickname, four custom stat strings, a
 * comment, the extcredits3 value and a list of GameInfo image entries. The string fields start as
 * empty strings, so their getters return "" rather than null until set, while gameinfo stays null.
 */
package com.cyririo.template.modules;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的组队信息
 */
public class TeamDetailBean implements Serializable {

	//游戏id
	private String ugid = "";

	//游戏昵称
	private String ugname = "";

	//HP
	private String custom1 = "";

	//ATK
	private String custom2 = "";

	//等级
	private String custom3 = "";

	//组队等级(1-5)
	private String custom4 = "";

	//留言
	private String comment = "";

	//灵珠
	private String extcredits3 = "";

	//游戏信息
	private List<GameInfo> gameinfo;

	public String getUgid() {
		return ugid;
	}

	public void setUgid(String ugid) {
		this.ugid = ugid;
	}

	public String getUgname() {
		return ugname;
	}

	public void setUgname(String ugname) {
		this.ugname = ugname;
	}

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	/**
	 * Nothing checks the value against the 1 to 5 range; any string, including null, is stored.
	 */
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getExtcredits3() {
		return extcredits3;
	}

	public void setExtcredits3(String extcredits3) {
		this.extcredits3 = extcredits3;
	}

	public List<GameInfo> getGameinfo() {
		return gameinfo;
	}

	/**
	 * Accepts null. The string setters also accept null, which replaces the empty default.
	 */
	public void setGameinfo(List<GameInfo> gameinfo) {
		this.gameinfo = gameinfo;
	}

	/**
	 * Nested as static and Serializable so the gameinfo list can be serialized together with its
	 * parent.
	 */
	public static class GameInfo implements Serializable {

		//图片地址
		private String image;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}

}
