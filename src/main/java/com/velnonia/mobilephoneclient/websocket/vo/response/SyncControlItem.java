/*
 * One control setting made of a string key and an int value; a message that leaves the value out
 * gives 0.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 管控项
 */
public class SyncControlItem {

    private String key; // dw_dwpl/dwjd/gbtsy
    private int value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
