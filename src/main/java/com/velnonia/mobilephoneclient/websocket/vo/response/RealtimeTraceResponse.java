/*
 * Reply that tells the client how often to report its track, read from one int; a reply without
 * frequency reads the same as one carrying 0.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

/**
 * @description: 轨迹返回，frequency与msgId、success同级
 */
public class RealtimeTraceResponse extends BaseResponse {

    private int frequency; // 10实时轨迹 0恢复

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
