/*
 * Holds the one state string sent back to report that something was received; the value is free
 * text and nothing here checks it.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;

/**
 * @description: 接收状态参数实体类
 */

public class ReceiverStateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String state; // 2已接收

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
