/*
 * Row object for the UPDATE_URL_ENTITY table, read and written by UpdateUrlEntityDao. Its field
 * order matches the DAO's column indices 0 to 5, and any field may be null, which is stored as an
 * SQL NULL.
 */
package com.cyririo.template.greendao;

/**
 * Entity mapped to table UPDATE_URL_ENTITY.
 */
public class UpdateUrlEntity {

    /**
     * Null until the object is inserted; UpdateUrlEntityDao.updateKeyAfterInsert then sets it to
     * the new row id.
     */
    private Long id;
    private String gameid;
    private String url;
    private String md5;
    private String time;
    private String version;

    public UpdateUrlEntity() {
    }

    /**
     * The argument order id, gameid, url, md5, time, version is the order in which readEntity
     * passes the cursor columns.
     */
    public UpdateUrlEntity(Long id, String gameid, String url, String md5, String time, String version) {
        this.id = id;
        this.gameid = gameid;
        this.url = url;
        this.md5 = md5;
        this.time = time;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
