// Stand-in for the cloud-communication SDK class com.yuntongxun.ecsdk.ECMeetingManager: intercom
// meetings kept in memory in this process (meeting number, members, who holds the microphone).
// Every result goes to its listener on the main looper with an ECError: 200 on success, 401 when
// not logged in, 404 for an unknown meeting or one the user is not in, 409 when someone else
// holds the microphone.
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议管理：实时对讲的创建、加入、退出、抢麦和放麦
 */
public class ECMeetingManager {

	/**
	 * 会议类型
	 */
	public enum ECMeetingType {
		MEETING_INTERCOM
	}

	/**
	 * 创建或加入会议的结果
	 */
	public interface OnCreateOrJoinMeetingListener {
		void onCreateOrJoinMeeting(ECError error, String meetingNo);
	}

	/**
	 * 抢麦结果，speaker为当前持麦人
	 */
	public interface OnControlMicInInterPhoneListener {
		void onControlMicState(ECError error, String speaker);
	}

	/**
	 * 放麦结果
	 */
	public interface OnReleaseMicInInterPhoneListener {
		void onReleaseMicState(ECError error);
	}

	/**
	 * 一个对讲会议
	 */
	private static class Meeting {
		final List<String> members = new ArrayList<String>();
		String speaker;
	}

	private final Map<String, Meeting> meetings = new HashMap<String, Meeting>();
	private int lastMeetingNo = 30000000;
	// 当前所在的会议号
	private String curMeetingNo;
	private OnMeetingListener meetingListener;

	ECMeetingManager() {
	}

	public synchronized void setOnMeetingListener(OnMeetingListener listener) {
		meetingListener = listener;
	}

	/**
	 * 退出当前会议，持麦时一并放麦
	 */
	public synchronized void exitMeeting(ECMeetingType type) {
		leave(ECDevice.getLoginUserid());
	}

	/**
	 * 创建实时对讲，成员为自己和members
	 */
	public void createInterPhoneMeeting(String[] members, final OnCreateOrJoinMeetingListener listener) {
		final ECError error;
		final String meetingNo;
		synchronized (this) {
			String self = ECDevice.getLoginUserid();
			if (self == null) {
				error = notLoggedIn();
				meetingNo = null;
			} else {
				leave(self);
				Meeting meeting = new Meeting();
				meeting.members.add(self);
				// In this stub the listed members are only added to the in-memory meeting and get
				// no invitation, unlike the real SDK, whose server invites them to the intercom.
				if (members != null) {
					for (String m : members) {
						if (m != null && !meeting.members.contains(m)) {
							meeting.members.add(m);
						}
					}
				}
				lastMeetingNo++;
				meetingNo = String.valueOf(lastMeetingNo);
				meetings.put(meetingNo, meeting);
				curMeetingNo = meetingNo;
				error = new ECError(200, "");
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onCreateOrJoinMeeting(error, meetingNo);
			}
		});
	}

	/**
	 * 按会议号加入会议
	 */
	public void joinMeetingByType(final String meetingNo, String password, ECMeetingType type,
			final OnCreateOrJoinMeetingListener listener) {
		final ECError error;
		synchronized (this) {
			String self = ECDevice.getLoginUserid();
			Meeting meeting = meetingNo == null ? null : meetings.get(meetingNo);
			if (self == null) {
				error = notLoggedIn();
			} else if (meeting == null) {
				error = new ECError(404, "会议不存在");
			} else {
				if (!meetingNo.equals(curMeetingNo)) {
					leave(self);
				}
				if (!meeting.members.contains(self)) {
					meeting.members.add(self);
				}
				curMeetingNo = meetingNo;
				error = new ECError(200, "");
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onCreateOrJoinMeeting(error, meetingNo);
			}
		});
	}

	/**
	 * 抢麦：无人持麦或自己持麦时成功，别人持麦时失败
	 */
	public void controlMicInInterPhoneMeeting(String meetingNo, final OnControlMicInInterPhoneListener listener) {
		final ECError error;
		final String speaker;
		synchronized (this) {
			String self = ECDevice.getLoginUserid();
			Meeting meeting = findJoined(meetingNo, self);
			if (self == null) {
				error = notLoggedIn();
				speaker = null;
			} else if (meeting == null) {
				error = notInMeeting();
				speaker = null;
			} else if (meeting.speaker != null && !meeting.speaker.equals(self)) {
				error = new ECError(409, "话筒已被占用");
				speaker = meeting.speaker;
			} else {
				meeting.speaker = self;
				error = new ECError(200, "");
				speaker = self;
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onControlMicState(error, speaker);
			}
		});
	}

	/**
	 * 放麦：自己持麦或无人持麦时成功
	 */
	public void releaseMicInInterPhoneMeeting(String meetingNo, final OnReleaseMicInInterPhoneListener listener) {
		final ECError error;
		synchronized (this) {
			String self = ECDevice.getLoginUserid();
			Meeting meeting = findJoined(meetingNo, self);
			if (self == null) {
				error = notLoggedIn();
			} else if (meeting == null) {
				error = notInMeeting();
			} else if (meeting.speaker != null && !meeting.speaker.equals(self)) {
				error = new ECError(409, "话筒不在自己手中");
			} else {
				meeting.speaker = null;
				error = new ECError(200, "");
			}
		}
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				listener.onReleaseMicState(error);
			}
		});
	}

	/**
	 * 自己已加入的会议，否则为null
	 */
	private Meeting findJoined(String meetingNo, String self) {
		if (meetingNo == null || self == null) {
			return null;
		}
		Meeting meeting = meetings.get(meetingNo);
		if (meeting == null || !meeting.members.contains(self)) {
			return null;
		}
		return meeting;
	}

	/**
	 * 离开当前会议，会议没有成员时删除
	 */
	private void leave(String self) {
		if (curMeetingNo == null) {
			return;
		}
		Meeting meeting = meetings.get(curMeetingNo);
		if (meeting != null) {
			if (self != null && self.equals(meeting.speaker)) {
				meeting.speaker = null;
			}
			meeting.members.remove(self);
			if (meeting.members.isEmpty()) {
				meetings.remove(curMeetingNo);
			}
		}
		curMeetingNo = null;
	}

	private static ECError notLoggedIn() {
		return new ECError(401, "未登录");
	}

	private static ECError notInMeeting() {
		return new ECError(404, "不在该会议中");
	}
}
