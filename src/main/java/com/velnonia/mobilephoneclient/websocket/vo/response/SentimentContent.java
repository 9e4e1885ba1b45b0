/*
 * Holds two lists that arrive together, level entries and type entries, each bound by fastjson
 * under a JSON key that differs from the Java field name.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * @description: 获取事件分类返回类
 */
public class SentimentContent {

    /**
     * Read from sentimentSerious, not sentimentLevels, so changing the annotation breaks the
     * mapping.
     */
    @JSONField(name = "sentimentSerious")
    private List<SentimentLevelContent> sentimentLevels;

    /**
     * Uses the singular key sentimentType for a list of SentimentTypeContent.
     */
    @JSONField(name = "sentimentType")
    private List<SentimentTypeContent> sentimentTypes;

    public List<SentimentLevelContent> getSentimentLevels() {
        return sentimentLevels;
    }

    public void setSentimentLevels(List<SentimentLevelContent> sentimentLevels) {
        this.sentimentLevels = sentimentLevels;
    }

    public List<SentimentTypeContent> getSentimentTypes() {
        return sentimentTypes;
    }

    public void setSentimentTypes(List<SentimentTypeContent> sentimentTypes) {
        this.sentimentTypes = sentimentTypes;
    }
}
