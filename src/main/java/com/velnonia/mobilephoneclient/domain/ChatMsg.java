/*
 * Serializable holder for one chat message record, tied to a task through m_id. Values go in
 * through the full constructor or the setters and come back out through the getters. The class
 * does no validation and keeps no derived state.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 消息记录类
 */
public class ChatMsg implements Serializable{
	/**
	 * Java serialization compares this ID, so changing it makes previously serialized ChatMsg
	 * objects fail to deserialize.
	 */
	private static final long serialVersionUID = -1213519227634625940L;		//序列化ID
	
	private String t_id;					//消息id
	private String m_id;					//关联的工作任务id
	/**
	 * Kept as plain text and never parsed here, so nothing checks it against the stated format.
	 */
	private String t_time;					//消息时间格式 2017/2/15 10:04
	private String t_attach;				//消息附件
	/**
	 * An int flag; no accessor restricts it to particular values.
	 */
	private int t_isCmd;					//是否为指令
	/**
	 * Stored as a String, so comparisons against the 0/1 codes must be string comparisons.
	 */
	private String t_from;					//消息来自 0:来自我 1:来自他 
	private String t_msg;					//内容
	private String t_realpath;				//真实图片路径
	private String t_companyName;			//对应的公司的名称
	
	/**
	 * Leaves every String null and t_isCmd at 0 until the setters are called.
	 */
	public ChatMsg() {}

	public ChatMsg(String t_id, String m_id, String t_time, String t_attach, int t_isCmd, String t_from, String t_msg, String t_realpath, String t_companyName) {
		super();
		this.t_id = t_id;
		this.m_id = m_id;
		this.t_time = t_time;
		this.t_attach = t_attach;
		this.t_isCmd = t_isCmd;
		this.t_from = t_from;
		this.t_msg = t_msg;
		this.t_realpath = t_realpath;
		this.t_companyName = t_companyName;
	}

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getM_id() {
		return m_id;
	}

	public void setM_id(String m_id) {
		this.m_id = m_id;
	}

	public String getT_time() {
		return t_time;
	}

	public void setT_time(String t_time) {
		this.t_time = t_time;
	}

	public String getT_attach() {
		return t_attach;
	}

	public void setT_attach(String t_attach) {
		this.t_attach = t_attach;
	}

	public int getT_isCmd() {
		return t_isCmd;
	}

	public void setT_isCmd(int t_isCmd) {
		this.t_isCmd = t_isCmd;
	}

	public String getT_from() {
		return t_from;
	}

	public void setT_from(String t_from) {
		this.t_from = t_from;
	}

	public String getT_msg() {
		return t_msg;
	}

	public void setT_msg(String t_msg) {
		this.t_msg = t_msg;
	}

	public String getT_realpath() {
		return t_realpath;
	}

	public void setT_realpath(String t_realpath) {
		this.t_realpath = t_realpath;
	}

	public String getT_companyName() {
		return t_companyName;
	}

	public void setT_companyName(String t_companyName) {
		this.t_companyName = t_companyName;
	}

	@Override
	public String toString() {
		// t_companyName is left out of this text.
		return "ChatMsg [t_id=" + t_id + ", m_id=" + m_id + ", t_time=" + t_time + ", t_attach=" + t_attach + ", t_isCmd=" + t_isCmd + ", t_from=" + t_from
				+ ", t_msg=" + t_msg + ", t_realpath=" + t_realpath + "]";
	}
}
