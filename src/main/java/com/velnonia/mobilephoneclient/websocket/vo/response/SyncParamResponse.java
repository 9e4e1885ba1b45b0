/*
 * Extends BaseResponse with a SyncParamContent result under the JSON key result, from which both
 * address book and control data are reached.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 获取系统参数相应类
 */
public class SyncParamResponse extends BaseResponse {

    @JSONField(name = "result")
    private SyncParamContent result;

    public SyncParamContent getResult() {
        return result;
    }

    public void setResult(SyncParamContent result) {
        this.result = result;
    }
}
