/*
 * Forms the outer envelope of every outgoing message: msgId picks the server handler, phone
 * identifies the sender, and content holds either a string or a parameter object. WebSocketSender
 * turns the loader's request into JSON with JsonUtil.toJson, so a content object is written as a
 * nested JSON object.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

import java.io.Serializable;

/**
 * @description: 请求基类 {"msgId","phone","content"}
 */

public class BaseRequest implements Serializable {

    /**
     * Fixed so that Java-serialized copies stay compatible when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String msgId;
    private String phone;
    /**
     * 各请求的内容：空字符串或参数实体类
     */
    private Object content;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
