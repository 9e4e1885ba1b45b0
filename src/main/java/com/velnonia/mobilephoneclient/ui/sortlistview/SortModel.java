/*
 * Holds one contact row's name, phone number and sort letter. SortAdapter and PinyinComparator
 * read the sort letter, and SortAdapter takes its first char, so it must be a non-empty string.
 */
package com.velnonia.mobilephoneclient.ui.sortlistview;

/**
 * One contact row: name, phone number and its sort letter ("A".."Z" or "#").
 */
public class SortModel {

	private String name;		//姓名
	private String phone;		//电话号码
	private String sortLetters;	//拼音首字母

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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
