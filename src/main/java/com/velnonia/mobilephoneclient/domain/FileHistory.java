/*
 * Immutable record of one file upload, built from stored values and read through getters; it is
 * Serializable so it can travel in an Intent or Bundle.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 文件上传记录
 */
public class FileHistory implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String id;		//记录id
	private String content;		//上传留言
	private String filePath;		//本地文件路径
	private String createTime;		//上传时间
	private String phoneNumber;		//上传人手机号
	
	/**
	 * Arguments run createTime before filePath, unlike the field order, so callers must pass them
	 * in this order.
	 */
	public FileHistory(String id, String content, String createTime, String filePath, String phoneNumber) {
		super();
		this.id = id;
		this.content = content;
		this.createTime = createTime;
		this.filePath = filePath;
		this.phoneNumber = phoneNumber;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
