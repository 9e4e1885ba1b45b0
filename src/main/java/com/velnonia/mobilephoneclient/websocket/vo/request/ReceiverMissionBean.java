/*
 * Carries a mission id and a success flag as a Java-serializable bean with plain getters and
 * setters.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;

/**
 * @description: 接收任务参数实体类
 */

public class ReceiverMissionBean implements Serializable {

    /**
     * Fixed serial version, so earlier serialized instances still deserialize when compatible
     * fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String missionId;
    private boolean success;

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
