/*
 * Immutable record of one reported incident with its attachment path and reporter; it is
 * Serializable so whole records can be passed between components.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 事件上报记录
 */
public class IncidentHistory implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String id;		//记录id
	private String title;		//标题
	private String content;		//内容
	private int type;		//2普通 1紧急
	private String filePath;		//附件本地路径
	private String createTime;		//上报时间
	private String phoneNumber;		//上报人手机号
	
	/**
	 * The type argument is an int code, and createTime comes before filePath here, unlike the
	 * field order; swapping the two Strings would compile and store them in the wrong fields.
	 */
	public IncidentHistory(String id, String title, String content, int type, String createTime, String filePath, String phoneNumber) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.type = type;
		this.createTime = createTime;
		this.filePath = filePath;
		this.phoneNumber = phoneNumber;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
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
