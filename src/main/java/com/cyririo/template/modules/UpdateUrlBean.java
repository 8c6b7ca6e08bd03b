/*
 * Serializable carrier for one cache address to refresh: game id, address, content MD5, update
 * time and version, all strings. It has the same fields as UpdateUrlEntity, apart from the id.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

/**
 * 需要更新的缓存地址
 */
public class UpdateUrlBean implements Serializable {

	//游戏id
	private String gameid;

	//地址
	private String url;

	//内容的md5
	private String md5;

	//更新时间
	private String time;

	//版本
	private String version;

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Kept exactly as given. MD5Util.string2MD5 produces lowercase hex, so comparing the two needs
	 * matching case.
	 */
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
