/*
 * Extends BaseResponse with a MispublishProgress result read from the JSON key result; the field
 * stays null when that key is absent.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 创建会话相应
 */

public class MispublishResponse extends BaseResponse {
    @JSONField(name = "result")
    private MispublishProgress result;

    public MispublishProgress getResult() {
        return result;
    }

    public void setResult(MispublishProgress result) {
        this.result = result;
    }
}
