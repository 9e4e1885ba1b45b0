/*
 * Serializable holder for a published task. Besides plain fields and accessors, it defines bit
 * constants for marking unread state inside the int m_status. Each UNREAD constant pairs with a
 * mask: ORing sets the flag, and ANDing with the mask clears it while keeping the other low 12
 * bits. Nothing here applies them, so callers must update m_status themselves.
 */
package com.velnonia.mobilephoneclient.domain;

import java.io.Serializable;

/*
 * 发布任务的vo
 */
public class LaunchTaskInfo implements Serializable{
	/**
	 * Changing this ID breaks deserialization of LaunchTaskInfo objects written earlier.
	 */
	private static final long serialVersionUID = -8567829250578715763L;
	/**
	 * Bit 8 of m_status; for example, status 0x0FF | 0x100 gives 0x1FF.
	 */
	public static final int LAUNCH_STATUS_UNREAD_TASK = 0x100;
	/**
	 * Equals 0xFFF with bit 8 cleared; for example, 0x1FF & 0x0EFF gives 0x0FF, which drops the
	 * task flag and keeps the message bits.
	 */
	public static final int LAUNCH_STATUS_UNREAD_TASK_MASK = 0x0EFF;

	/**
	 * Occupies the low 8 bits of m_status, so it overlaps no bit of LAUNCH_STATUS_UNREAD_TASK.
	 */
	public static final int LAUNCH_STATUS_UNREAD_MESSAGE = 0xFF;
	/**
	 * Equals 0xFFF with the low 8 bits cleared; for example, 0x1FF & 0xF00 gives 0x100.
	 */
	public static final int LAUNCH_STATUS_UNREAD_MESSAGE_MASK = 0xF00;

	private String m_id;					//消息id
	private String m_title;					//任务标题
	private String m_createTime;			//任务创建时间
	/**
	 * Bits above 0xFFF are also zeroed whenever either mask is applied.
	 */
	private int m_status;					//任务状态
	private String m_accName;				//任务发布者的名称
	private String m_content;				//任务内容
	private String m_attach;				//附件,里面为图片的名称，给multisize用的
	private String m_finishTime;			//任务完成时间
	/**
	 * The setter does not restrict it to 1 or 2.
	 */
	private int m_type;						//该任务的类型：1紧急，2普通
	private String m_accId;					//任务发布者的id
	/**
	 * Stored as one joined string; nothing here splits it.
	 */
	private String m_menbers;				//任务能查看的人员id用，号连接
	private String m_companyName;			//人员id对应的公司名
	public LaunchTaskInfo() {}
	
	
	
	/**
	 * The last parameter, companyName, fills m_companyName.
	 */
	public LaunchTaskInfo(String m_id, String m_title, String m_createTime, int m_status, String m_accName, String m_content, String m_attach,
			String m_finishTime, int m_type, String m_accId, String m_menbers,String companyName) {
		super();
		this.m_id = m_id;
		this.m_title = m_title;
		this.m_createTime = m_createTime;
		this.m_status = m_status;
		this.m_accName = m_accName;
		this.m_content = m_content;
		this.m_attach = m_attach;
		this.m_finishTime = m_finishTime;
		this.m_type = m_type;
		this.m_accId = m_accId;
		this.m_menbers = m_menbers;
		this.m_companyName = companyName;
	}
	
	public String getM_id() {
		return m_id;
	}
	
	public void setM_id(String m_id) {
		this.m_id = m_id;
	}
	
	public String getM_title() {
		return m_title;
	}
	
	public void setM_title(String m_title) {
		this.m_title = m_title;
	}
	
	public String getM_createTime() {
		return m_createTime;
	}
	
	public void setM_createTime(String m_createTime) {
		this.m_createTime = m_createTime;
	}
	
	public int getM_status() {
		return m_status;
	}
	
	public void setM_status(int m_status) {
		this.m_status = m_status;
	}
	
	public String getM_accName() {
		return m_accName;
	}
	
	public void setM_accName(String m_accName) {
		this.m_accName = m_accName;
	}

	public String getM_content() {
		return m_content;
	}

	public void setM_content(String m_content) {
		this.m_content = m_content;
	}

	public String getM_attach() {
		return m_attach;
	}

	public void setM_attach(String m_attach) {
		this.m_attach = m_attach;
	}

	public String getM_finishTime() {
		return m_finishTime;
	}

	public void setM_finishTime(String m_finishTime) {
		this.m_finishTime = m_finishTime;
	}

	public int getM_type() {
		return m_type;
	}

	public void setM_type(int m_type) {
		this.m_type = m_type;
	}

	public String getM_accId() {
		return m_accId;
	}

	public void setM_accId(String m_accId) {
		this.m_accId = m_accId;
	}

	public String getM_menbers() {
		return m_menbers;
	}

	public void setM_menbers(String m_menbers) {
		this.m_menbers = m_menbers;
	}

	public String getM_companyName() {
		return m_companyName;
	}

	public void setM_companyName(String m_companyName) {
		this.m_companyName = m_companyName;
	}

	@Override
	public String toString() {
		// m_companyName is omitted from this text.
		return "LaunchTaskInfo [m_id=" + m_id + ", m_title=" + m_title + ", m_createTime=" + m_createTime + ", m_status=" + m_status
						+ ", m_accName=" + m_accName + ", m_content=" + m_content + ", m_attach=" + m_attach + ", m_finishTime=" + m_finishTime
						+ ", m_type=" + m_type + ", m_accId=" + m_accId + ", m_menbers=" + m_menbers + "]";
	}
}
