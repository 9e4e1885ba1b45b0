/*
 * Names, by id alone, the mission that a completion message refers to; nothing else about the
 * mission is carried.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 完成任务内部类
 */
public class MiscompleteContent {

    private String missionId;

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }
}
