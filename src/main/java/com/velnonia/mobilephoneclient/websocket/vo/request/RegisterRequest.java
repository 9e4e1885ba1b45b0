/*
 * Registration request made of the fields shared through BaseRequest plus one free-text phone type
 * string, which nothing here checks or formats.
 */
package com.velnonia.mobilephoneclient.websocket.vo.request;

/**
 * @description: 注册请求
 */

public class RegisterRequest extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private String phoneType; // 手机型号_版本号

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
}
