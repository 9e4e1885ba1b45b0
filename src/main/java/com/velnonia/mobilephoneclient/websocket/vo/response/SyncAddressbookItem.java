/*
 * One address-book entry sent by the server: a phone number and a name, both plain strings with no
 * format checks.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 通讯录条目
 */
public class SyncAddressbookItem {

    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
