/*
 * Holds three lists of mission records, one per kind: created, completed and talk entries;
 * fastjson binds each under a short JSON key that differs from its Java name.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SyncmissContent {

    /**
     * The miscreate entries are MiscreateContent items held directly, without the MiscreateMission
     * wrapper that MiscreateResponse uses.
     */
    @JSONField(name = "miscreate")
    private List<MiscreateContent> miscreates;

    @JSONField(name = "miscomplete")
    private List<MiscompleteContent> miscompletes;

    /**
     * The key mistalk fills the list exposed as getMispublishs.
     */
    @JSONField(name = "mistalk")
    private List<MispublishContent> mispublishs;

    public List<MispublishContent> getMispublishs() {
        return mispublishs;
    }

    public void setMispublishs(List<MispublishContent> mispublishs) {
        this.mispublishs = mispublishs;
    }

    public List<MiscreateContent> getMiscreates() {
        return miscreates;
    }

    public void setMiscreates(List<MiscreateContent> miscreates) {
        this.miscreates = miscreates;
    }

    public List<MiscompleteContent> getMiscompletes() {
        return miscompletes;
    }

    public void setMiscompletes(List<MiscompleteContent> miscompletes) {
        this.miscompletes = miscompletes;
    }
}
