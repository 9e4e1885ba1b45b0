/*
 * Wraps a SyncControlContent read from the JSON key phoneControl, and serves both as
 * SyncControlResponse's result and as SyncParamContent's control entry.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class SyncControlProgress {

    @JSONField(name = "phoneControl")
    private SyncControlContent content;

    public SyncControlContent getContent() {
        return content;
    }

    public void setContent(SyncControlContent content) {
        this.content = content;
    }
}
