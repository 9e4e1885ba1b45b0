/*
 * One selectable sentiment type or level, told apart by the type field; SenTimeTypeAdapter lists
 * these by name.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 舆情类型/等级
 */
public class SenTimenType implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	/**
	 * Kept as a String, while SentimentHistory stores type and level as ints.
	 */
	private String id;		//类型或等级id
	private String name;		//名称
	private String type;		//"type"类型 "level"等级
	
	public SenTimenType(String id, String name, String type) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
