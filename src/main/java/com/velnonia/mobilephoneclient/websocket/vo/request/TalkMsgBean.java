/*
 * Carries one message in a mission's conversation: text content, an optional attachment key, the
 * id of the mission it belongs to, and a creation time. It is a plain serializable holder with no
 * checks.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 任务对话消息参数实体类
 */

public class TalkMsgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String fileKey;
    /**
     * Links the message to its mission by id alone; a null or empty id is not rejected here.
     */
    private String missionId;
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

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
