/*
 * Holds the file server and status strings of a register reply, nested as RegisterResponse's
 * result and bound by the property names fileServer and status.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

public class RegisterContent {
    private String fileServer;
    private String status;

    public String getFileServer() {
        return fileServer;
    }

    public void setFileServer(String fileServer) {
        this.fileServer = fileServer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
