/*
 * Reply of the file server after an upload, which nests the stored file's key one level down under
 * result.
 */
package com.velnonia.mobilephoneclient.websocket.vo.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * @description: 文件服务器上传返回 {"result":{"fileKey":...}}
 */
public class UploadFileResponse {

    @JSONField(name = "result")
    private UploadFileContent result;

    /**
     * Null when the reply has no result object, so check this before asking it for a file key.
     */
    public UploadFileContent getResult() {
        return result;
    }

    public void setResult(UploadFileContent result) {
        this.result = result;
    }

    /**
     * 上传结果内部类
     */
    public static class UploadFileContent {

        /**
         * Key the server assigned to the stored file.
         */
        private String fileKey;

        public String getFileKey() {
            return fileKey;
        }

        public void setFileKey(String fileKey) {
            this.fileKey = fileKey;
        }
    }
}
