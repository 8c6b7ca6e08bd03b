/*
 * Holds one row of a private-message listing as string fields covering sender, recipient, counts
 * and dateline, each set and read without conversion. Number-like values such as pmnum and isnew
 * stay as text, so callers must parse them. As in SecretDetailBean, message is the only processed
 * field: each "<br />" is removed on set and again on get.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class SecretMsgBean implements Serializable{
	private String plid;
	private String pmid;
	private String touid;
	private String tousername;
	private String message;
	private String isnew;
	private String pmnum;
	private String pmtype;
	private String dateline;
	private String msgfromid;
	private String msgfrom;
	private String msgfromavatar;
	
	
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
	
	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	public String getIsnew() {
		return isnew;
	}
	public void setPmnum(String pmnum) {
		this.pmnum = pmnum;
	}
	public String getPmnum() {
		return pmnum;
	}
	public void setPmtype(String pmtype) {
		this.pmtype = pmtype;
	}
	public String getPmtype() {
		return pmtype;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getDateline() {
		return dateline;
	}
	public void setMsgfromid(String msgfromid) {
		this.msgfromid = msgfromid;
	}
	public String getMsgfromid() {
		return msgfromid;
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
	public void setTouid(String touid) {
		this.touid = touid;
	}
	public String getTouid() {
		return touid;
	}
	public void setTousername(String tousername) {
		this.tousername = tousername;
	}
	public String getTousername() {
		return tousername;
	}
	/**
	 * A null message is not accepted. For example, "hi<br />there" is stored as "hithere".
	 */
	public void setMessage(String message) {
		this.message = message.replace("<br />", "");
	}
	public String getMessage() {
		// The write-back keeps the stored value equal to the returned one. Calling this before
		// setMessage fails because message is still null.
		this.message = this.message.replace("<br />", "");
		return message;
	}
	
	
}
