/*
 * Carries a talk id and a success flag as a Java-serializable bean with plain accessors.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;

/**
 * @description: 接收对话参数实体类
 */

public class ReceiverMissionTalkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it reads false when it is never set or is absent from input.
     */
    private boolean success;

    private String talkId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }
}
