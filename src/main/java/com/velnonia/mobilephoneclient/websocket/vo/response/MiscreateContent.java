/*
 * Content of a mission-creation message: the mission id, title, body text, an attachment key, the
 * creation time, a type code and the member list. All of it is held as received, with no checks.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import java.util.List;

/**
 * @description: 创建任务内容
 */
public class MiscreateContent {

    private String missionId;
    private String fileKey;
    private String title;
    private String content;
    /**
     * Unlike the Date fields of the request beans, this is a string, so whatever format the server
     * sent is kept unparsed.
     */
    private String createTime;
    /**
     * An int, so a message that leaves type out reads as 0, which is neither of the listed codes.
     */
    private int type; // 1紧急 2普通
    /**
     * Stays null when the message has no workers key, so the list must be checked before it is
     * iterated.
     */
    private List<MiscreateWorkers> workers; // 任务成员

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<MiscreateWorkers> getWorkers() {
        return workers;
    }

    public void setWorkers(List<MiscreateWorkers> workers) {
        this.workers = workers;
    }
}
