/*
 * Holds one private message's fields as strings, using plain setters and getters with no checks.
 * The message property is the only one with logic: every "<br />" is stripped from it both when it
 * is set and when it is read.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class SecretDetailBean implements Serializable{

	private String pmid;
	private String msgfrom;
	private String msgfromavatar;
	private String msgfromid;
	private String msgtoid;
	private String plid;
	private String pmtype;
	private String message;
	
	
	/**
	 * message must not be null. Only the exact text "<br />" is removed, so "a<br />b" becomes
	 * "ab" while "<br>" is kept.
	 */
	public void setMessage(String message) {
		this.message = message.replace("<br />", "");
	}
	public String getMessage() {
		// Strips again and writes the result back. Reading before any setMessage call fails
		// because the field is still null.
		this.message = this.message.replace("<br />", "");
		return message;
	}
	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}
	public String getMsgfrom() {
		return msgfrom;
	}
	public void setMsgfromavatar(String msgfromavatar) {
		this.msgfromavatar = msgfromavatar;
	}
	public String getMsgfromavatar() {
		return msgfromavatar;
	}
	public void setMsgfromid(String msgfromid) {
		this.msgfromid = msgfromid;
	}
	public String getMsgfromid() {
		return msgfromid;
	}
	public void setMsgtoid(String msgtoid) {
		this.msgtoid = msgtoid;
	}
	public String getMsgtoid() {
		return msgtoid;
	}
	public void setPlid(String plid) {
		this.plid = plid;
	}
	public String getPlid() {
		return plid;
	}
	public void setPmid(String pmid) {
		this.pmid = pmid;
	}
	public String getPmid() {
		return pmid;
	}
	public void setPmtype(String pmtype) {
		this.pmtype = pmtype;
	}
	public String getPmtype() {
		return pmtype;
	}
	
	
}
