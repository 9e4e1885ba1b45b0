/*
 * Extends BaseResponse with a SentimentContent result under the JSON key result, from which both
 * sentiment lists are reached.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 获取事件分类返回类
 */
public class SentimentResponse extends BaseResponse {

    @JSONField(name = "result")
    private SentimentContent result;

    public SentimentContent getResult() {
        return result;
    }

    public void setResult(SentimentContent result) {
        this.result = result;
    }
}
