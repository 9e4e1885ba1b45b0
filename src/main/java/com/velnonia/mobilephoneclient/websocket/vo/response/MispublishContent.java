/*
 * Holds a mission id, talk id, file key, creation time and message as strings with plain
 * accessors; instances sit inside MispublishProgress and fill the list that SyncmissContent reads
 * from mistalk.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

public class MispublishContent {
    private String missionId;
    private String talkId;
    private String fileKey;
    /**
     * Kept as a string, so any parsing into a date or time value happens outside this class.
     */
    private String createTime;
    private String message;

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
