/*
 * Extends BaseResponse with a SyncAppversionContent result read from the JSON key result, exposing
 * the file key through getResult().getFilekey().
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class SyncAppversionResponse extends BaseResponse {

    @JSONField(name = "result")
    private SyncAppversionContent result;

    public SyncAppversionContent getResult() {
        return result;
    }

    public void setResult(SyncAppversionContent result) {
        this.result = result;
    }
}
