/*
 * Control window sent by the server: start and end times of day, the weekdays it applies on, and
 * the list of control items to apply within it.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import java.util.List;

/**
 * @description: 管控类型
 */
public class SyncControlContent {

    /**
     * Both times stay unparsed strings here, so a malformed value passes through unchanged to
     * whoever reads it.
     */
    private String startTime; // HH:mm
    private String endTime; // HH:mm
    /**
     * Held as one string, so splitting and trimming the day numbers is left to the reader.
     */
    private String week; // 1-7(1为周一)逗号连接
    private List<SyncControlItem> items; // 管控项

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public List<SyncControlItem> getItems() {
        return items;
    }

    public void setItems(List<SyncControlItem> items) {
        this.items = items;
    }
}
