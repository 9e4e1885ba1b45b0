/*
 * Extends BaseResponse with a result holding a MiscreateMission, so the content is reached as
 * getResult().getMission(), and either step can be null.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 创建任务相应
 */
public class MiscreateResponse extends BaseResponse {

    @JSONField(name = "result")
    private MiscreateMission result;

    public MiscreateMission getResult() {
        return result;
    }

    public void setResult(MiscreateMission result) {
        this.result = result;
    }
}
