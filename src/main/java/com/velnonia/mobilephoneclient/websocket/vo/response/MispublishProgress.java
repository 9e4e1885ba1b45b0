/*
 * Wraps a MispublishContent under the JSON key progress, so a MispublishResponse reaches it as
 * getResult().getProgress().
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

public class MispublishProgress {

    @JSONField(name = "progress")
    private MispublishContent progress;

    public MispublishContent getProgress() {
        return progress;
    }

    public void setProgress(MispublishContent progress) {
        this.progress = progress;
    }
}
