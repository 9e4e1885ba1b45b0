/*
 * Groups an address book payload and a control payload, reusing the nested types of
 * SyncAddressbookResponse and SyncControlResponse.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 同步参数实体数据类
 */
public class SyncParamContent {

    /**
     * The JSON key addressbook maps to the field address.
     */
    @JSONField(name = "addressbook")
    private SyncAddressbookContent address;

    /**
     * Under control sits a SyncControlProgress, so the inner key phoneControl is still needed to
     * reach the content.
     */
    @JSONField(name = "control")
    private SyncControlProgress control;

    public SyncControlProgress getControl() {
        return control;
    }

    public void setControl(SyncControlProgress control) {
        this.control = control;
    }

    public SyncAddressbookContent getAddress() {
        return address;
    }

    public void setAddress(SyncAddressbookContent address) {
        this.address = address;
    }
}
