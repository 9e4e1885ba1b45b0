/*
 * Extends BaseResponse with a result payload that fastjson maps from the JSON key result to a
 * MiscompleteContent.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class MiscompleteResponse extends BaseResponse {

    @JSONField(name = "result")
    private MiscompleteContent result;

    public MiscompleteContent getResult() {
        return result;
    }

    public void setResult(MiscompleteContent result) {
        this.result = result;
    }
}
