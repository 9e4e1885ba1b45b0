/*
 * A member of an intercom group; unlike the other records it has a no-argument constructor and
 * setters for name, phone and group, so it can be filled field by field.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 对讲组成员
 */
public class NrtcWorker implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String name;		//成员昵称
	/**
	 * NrtcGridAdapter treats an empty phone as the add tile rather than as a real member.
	 */
	private String phone;		//电话号码
	private String groupId;		//所在工作组id
	private String companyName;		//对应的公司的名称
	
	public NrtcWorker() {}

	public NrtcWorker(String name, String phone, String groupId, String companyName) {
		super();
		this.name = name;
		this.phone = phone;
		this.groupId = groupId;
		this.companyName = companyName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCompanyName() {
		return companyName;
	}
}
