/*
 * Carries one position report: an address, a latitude, a longitude and a speed, all kept as
 * strings exactly as given, plus the time of the report. It is a plain serializable holder with no
 * checks, so any field may be null and no number format is enforced.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 位置上报参数实体类
 */

public class LocInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private String lat;
    private String lng;
    private String speed;
    /**
     * The Date is stored and handed back as the same object, not copied, so a caller that changes
     * it changes this bean.
     */
    private Date createTime;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
