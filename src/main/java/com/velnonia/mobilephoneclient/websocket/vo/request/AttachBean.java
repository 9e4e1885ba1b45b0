/*
 * Carries a file upload's text, the key of the stored file, where and at what speed it happened, a
 * numeric type and the creation time. Position and speed are strings, so no number format is
 * checked here. When written by JsonUtil.toJson, createTime uses JsonUtil's date format.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 上传文件信息参数实体类
 */

public class AttachBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Pairs this record with an uploaded file. The value is passed through as is, without
     * validation.
     */
    private String fileKey;
    private String address;
    private String lat;
    private String lng;
    private String speed;
    private int type; // 1图片 2其他 3录音
    /**
     * Left null unless set, in which case it is left out of fastjson output.
     */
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
