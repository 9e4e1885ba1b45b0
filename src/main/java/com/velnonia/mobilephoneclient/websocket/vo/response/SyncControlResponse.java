/*
 * Extends BaseResponse with a SyncControlProgress result, so the control content is reached as
 * getResult().getContent(), and each step can be null.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class SyncControlResponse extends BaseResponse {

    @JSONField(name = "result")
    private SyncControlProgress result;

    public SyncControlProgress getResult() {
        return result;
    }

    public void setResult(SyncControlProgress result) {
        this.result = result;
    }
}
