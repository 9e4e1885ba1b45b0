/*
 * Wraps a MiscreateContent under the JSON key mission, forming the middle layer between
 * MiscreateResponse's result and the content itself.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 创建任务内部类
 */
public class MiscreateMission {

    @JSONField(name = "mission")
    private MiscreateContent mission;

    public MiscreateContent getMission() {
        return mission;
    }

    public void setMission(MiscreateContent mission) {
        this.mission = mission;
    }
}
