/*
 * Failure reply with the common msgId and success fields plus the server's error text, which may
 * be null.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 错误返回
 */
public class ErrorResponse extends BaseResponse {

    private String errorMsg; // 错误信息

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
