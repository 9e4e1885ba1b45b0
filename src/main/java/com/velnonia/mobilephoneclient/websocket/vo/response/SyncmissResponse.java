/*
 * Extends BaseResponse with a SyncmissContent result under the JSON key result; each of its three
 * lists stays null when its key is absent.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 同步任务状态返回
 */
public class SyncmissResponse extends BaseResponse {

    @JSONField(name = "result")
    private SyncmissContent result;

    public SyncmissContent getResult() {
        return result;
    }

    public void setResult(SyncmissContent result) {
        this.result = result;
    }
}
