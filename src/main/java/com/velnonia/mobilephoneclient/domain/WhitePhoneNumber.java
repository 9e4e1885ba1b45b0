/*
 * An immutable name and number pair from the address book; SelectNrtcGroupWorkerActivity lists
 * these and compares the number with group members' phones.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 通讯录(白名单)号码
 */
public class WhitePhoneNumber implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String name;		//姓名
	private String number;		//电话号码
	
	public WhitePhoneNumber(String name, String number) {
		super();
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
