/*
 * Immutable name and phone of a picked worker, passed back in an ArrayList as an Intent extra,
 * which is why it is Serializable.
 */
package com.velnonia.mobilephoneclient.talk.vo;

import java.io.Serializable;

/*
 * 选择的对讲组成员
 */
public class NrtcTempGroup implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String name;		//姓名
	private String phone;		//电话号码
	
	public NrtcTempGroup(String name, String phone) {
		super();
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
