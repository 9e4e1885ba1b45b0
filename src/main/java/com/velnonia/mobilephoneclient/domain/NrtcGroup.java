/*
 * Immutable description of one intercom work group: its ids, who created it, whether it is active
 * and who is speaking. Values are set once in the constructor and only read back, and the class is
 * Serializable so it can be passed as an Intent extra.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 对讲工作组
 */
public class NrtcGroup implements Serializable{
	private static final long serialVersionUID = 1L;		//序列化ID
	
	private String groupId;		//工作组id
	private String channelId;		//频道id
	private int type;		//类型
	private String workerName;		//创建人
	private String createTime;		//创建时间
	private String groupName;		//工作组名称
	/**
	 * Stored as an int rather than a boolean, so it carries whatever int code it was constructed
	 * with.
	 */
	private int isActived;		//是否激活
	private String speaker;		//当前说话人
	private String companyName;		//对应的公司的名称
	
	/**
	 * Nine positional arguments, two of them ints; the order must match exactly, since
	 * neighbouring Strings compile in any order.
	 */
	public NrtcGroup(String groupId, String channelId, int type, String workerName, String createTime, String groupName, int isActived, String speaker, String companyName) {
		super();
		this.groupId = groupId;
		this.channelId = channelId;
		this.type = type;
		this.workerName = workerName;
		this.createTime = createTime;
		this.groupName = groupName;
		this.isActived = isActived;
		this.speaker = speaker;
		this.companyName = companyName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getType() {
		return type;
	}

	public String getWorkerName() {
		return workerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getIsActived() {
		return isActived;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getCompanyName() {
		return companyName;
	}
}
