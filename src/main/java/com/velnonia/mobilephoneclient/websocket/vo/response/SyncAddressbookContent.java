/*
 * Wraps the list of SyncAddressbookItem entries.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * @description: 同步通讯录数据模型
 */
public class SyncAddressbookContent {

    /**
     * Bound to the JSON key phoneBooks although the Java property is items; the list stays null
     * when the key is missing.
     */
    @JSONField(name = "phoneBooks")
    private List<SyncAddressbookItem> items;

    public List<SyncAddressbookItem> getItems() {
        return items;
    }

    public void setItems(List<SyncAddressbookItem> items) {
        this.items = items;
    }
}
