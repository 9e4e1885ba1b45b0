package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 创建任务内部类
 */
public class MiscreateMission {

    /**
     * The field name differs from its JSON key, and fastjson maps it only through "mission".
     */
    @JSONField(name = "mission")
    private MiscreateContent miscreateResponse;

    public MiscreateContent getMiscreateResponse() {
        return miscreateResponse;
    }

    public void setMiscreateResponse(MiscreateContent miscreateResponse) {
        this.miscreateResponse = miscreateResponse;
    }
}
