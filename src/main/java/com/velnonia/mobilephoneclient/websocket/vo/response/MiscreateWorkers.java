/*
 * One member of a mission: a display name and an int flag that marks whether this member leads it.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 任务成员
 */
public class MiscreateWorkers {

    private String name;
    /**
     * When the message leaves the flag out, it reads as 0.
     */
    private int isLeader; // 2为负责人

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }
}
