/*
 * Version-sync reply whose whole payload is read as one JSON object, so callers only test whether
 * result is null or empty.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 版本同步返回，只判断result是否为空
 */
public class BaseAppversionResponse extends BaseResponse {

    /**
     * An object, so "result":{} reads as empty (a String would hold the text "{}").
     */
    @JSONField(name = "result")
    private JSONObject result;

    /**
     * Null when the reply has no result key at all, and empty rather than null for an empty
     * object.
     */
    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
