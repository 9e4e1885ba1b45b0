/*
 * Carries a reported incident: text, an attached file key, title, place, coordinates, speed,
 * urgency and creation time. Every field except the time is a string, so values such as lat or
 * level reach the server exactly as set. When written by JsonUtil.toJson, createTime uses
 * JsonUtil's date format.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 上报事件参数实体类
 */

public class IncidentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Refers to a separately uploaded file. It may be null when the report has no attachment.
     */
    private String fileKey;
    private String title;
    private String address;
    private String lat;
    private String lng;
    private String speed;
    /**
     * Kept as a string, so a value other than 1 or 2 is not rejected here.
     */
    private String level; // 1紧急 2普通
    private Date createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
