/*
 * One sentiment level as the server lists it: an id string and a description text.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 舆情等级内部类
 */
public class SentimentLevelContent {

    private String id;
    /**
     * The JSON key is matched by name, so renaming this field or its accessors would leave the
     * description unfilled.
     */
    private String descrition; // 等级描述（键名即拼写如此）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescrition() {
        return descrition;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }
}
