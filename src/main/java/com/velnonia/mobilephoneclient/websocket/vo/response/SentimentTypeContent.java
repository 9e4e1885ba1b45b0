/*
 * Pairs an id with a sentiment name, both strings bound through their accessors; instances fill
 * the SentimentContent list read from sentimentType.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 事件类型内部类
 */
public class SentimentTypeContent {

    private String id;
    private String sentimentName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSentimentName() {
        return sentimentName;
    }

    public void setSentimentName(String sentimentName) {
        this.sentimentName = sentimentName;
    }
}
