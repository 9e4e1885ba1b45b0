/*
 * Extends BaseResponse with a RegisterContent result mapped from the JSON key result, giving
 * access to the file server and status.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 注册服务返回
 */
public class RegisterResponse extends BaseResponse {

    @JSONField(name = "result")
    private RegisterContent result;

    public RegisterContent getResult() {
        return result;
    }

    public void setResult(RegisterContent result) {
        this.result = result;
    }
}
