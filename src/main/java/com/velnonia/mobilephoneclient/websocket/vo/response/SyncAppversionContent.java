/*
 * Holds one file key string, bound under the property name filekey.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

public class SyncAppversionContent {

    private String filekey;

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }
}
