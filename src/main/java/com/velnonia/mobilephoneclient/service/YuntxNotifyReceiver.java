/*
 * Receives notification callbacks from the ECSDK through ECNotifyReceiver and only logs them.
 */
package com.velnonia.mobilephoneclient.service;

import android.content.Context;

import com.velnonia.mobilephoneclient.util.Tank;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class YuntxNotifyReceiver extends ECNotifyReceiver {

    /**
     * Each override writes a numbered debug marker (1, 2, 3), so the log shows which callback
     * fired; clicks, group notices and messages get no other handling here.
     */
    @Override
    public void onNotificationClicked(Context context, int notificationId,
                                      String userData) {
    	Tank.Debug("YuntxNotifyReceiver======1");
    }

    @Override
    public void onReceiveGroupNoticeMessage(Context context,
                                            ECGroupNoticeMessage msg) {
    	Tank.Debug("YuntxNotifyReceiver======2");
    }

    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
    	Tank.Debug("YuntxNotifyReceiver======3");
    }

}
