/*
 * Common part of every reply: the msgId naming which request it answers and a success flag. A
 * reply without a success key leaves the boolean false.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 响应基类，各响应自己声明result
 */
public class BaseResponse {

    private String msgId;
    private boolean success;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
