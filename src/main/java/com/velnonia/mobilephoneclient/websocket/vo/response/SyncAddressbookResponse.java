/*
 * Extends BaseResponse with a SyncAddressbookContent result under the JSON key result;
 * SyncParamContent reuses the same content type under addressbook.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class SyncAddressbookResponse extends BaseResponse {

    @JSONField(name = "result")
    private SyncAddressbookContent result;

    public SyncAddressbookContent getResult() {
        return result;
    }

    public void setResult(SyncAddressbookContent result) {
        this.result = result;
    }
}
