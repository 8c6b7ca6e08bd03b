/*
 * Carries one forum thread's listing data in String fields, with plain setters and getters and no
 * checks, so any value, null included, is stored exactly as given. Counts, flags and times such as
 * views, replies, digest and dateline are left as text for callers to parse. toString prints every
 * field for logging.
 */
package com.cyririo.template.modules;

import java.io.Serializable;

public class ThreadsBean implements Serializable {

	//帖子的tid
	private String tid;
	
	//帖子的fid
	private String fid;
	
	//帖子的主题
	private String subject;
	
	//发帖人id
	private String authorid;
	
	//发帖人用户名
	private String author;
	
	//发帖时间
	private String dateline;
	
	//最后回复时间
	private String lastpost;
	
	//最后回复人
	private String lastposter;
	
	//浏览次数
	private String views;
	
	//回复帖子的数量
	private String replies;
	
	//所属版块的名字
	private String forumname;
	
	//帖子在版块中的位置
	private String displayorder;
	
	//帖子的分类信息
	private String typeid;
	
	//是否是精华帖子
	private String digest;
	
	//是否有附件
	private String attachment;

	
	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTid() {
		return tid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFid() {
		return fid;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Kept as text. Two datelines compared as strings order by character, not by time, unless they
	 * have equal length.
	 */
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getDateline() {
		return dateline;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}

	public String getLastposter() {
		return lastposter;
	}

	/**
	 * Stored as received, with no parsing or range check, so "12", "" and null are all kept
	 * unchanged.
	 */
	public void setViews(String views) {
		this.views = views;
	}

	public String getViews() {
		return views;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getReplies() {
		return replies;
	}

	public void setForumname(String forumname) {
		this.forumname = forumname;
	}

	public String getForumname() {
		return forumname;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypeid() {
		return typeid;
	}

	/**
	 * The flag is whatever text the source sends; nothing here turns it into a boolean.
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getDigest() {
		return digest;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachment() {
		return attachment;
	}

	/**
	 * Joins all fifteen fields in declaration order, and a null field prints as "null", e.g.
	 * "ThreadsBean [tid=null, fid=null, ...]".
	 */
	@Override
	public String toString() {
		return "ThreadsBean [tid=" + tid + ", fid=" + fid + ", subject="
				+ subject + ", authorid=" + authorid + ", author=" + author
				+ ", dateline=" + dateline + ", lastpost=" + lastpost
				+ ", lastposter=" + lastposter + ", views=" + views
				+ ", replies=" + replies + ", forumname=" + forumname
				+ ", displayorder=" + displayorder + ", typeid=" + typeid
				+ ", digest=" + digest + ", attachment=" + attachment + "]";
	}
	
	
}
