/*
 * Sends and receives the app's internal broadcasts. Each sender builds an Intent with one of four
 * action strings and puts a NetConstantUtil under "result" or "cmd", along with any string extras.
 * Every sender goes through send, which pins the package to this app. registerReceiver picks the
 * export rule by API level. Senders and receivers must agree on the action strings and on the
 * extra keys and their layout.
 */
package com.velnonia.mobilephoneclient.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.velnonia.mobilephoneclient.Manifest;

/**
 * 应用内广播：服务→界面、界面→MainService、→CloudService、→LocationService
 */
public class NetBroadCastUtil {

    public static final String ACTION_FROM_SERVICE = "com.velnonia.intent.FROM_SERVICE";
    public static final String ACTION_NET_UTIL = "com.velnonia.intent.ACTION.NET_UTIL";
    public static final String ACTION_NRTC_UTIL = "com.velnonia.intent.ACTION.NRTC_UTIL";
    public static final String ACTION_LOCATION_UTIL = "com.velnonia.intent.ACTION.LOCATION_UTIL";

    // 通知界面
    public static void sendInfoBroadcastToActivity(Context context, NetConstantUtil result) {
        // Passes an empty string, so receivers always find a non-null "msg" extra.
        sendInfoBroadcastToActivity(context, result, "");
    }

    public static void sendInfoBroadcastToActivity(Context context, NetConstantUtil result, String msg) {
        Intent intent = new Intent(ACTION_FROM_SERVICE);
        intent.putExtra("result", result);
        intent.putExtra("msg", msg);
        send(context, intent);
    }

    // 发给MainService：一个参数放在content，多个参数放在content1、content2、content3
    public static void sendBroadcastToService(Context context, NetConstantUtil cmd, String... contents) {
        Intent intent = new Intent(ACTION_NET_UTIL);
        intent.putExtra("cmd", cmd);
        // Key layout depends on the count. One value goes under "content". Zero values add no
        // content key at all. Two or more values are numbered from 1: for ("a","b"), content1="a"
        // and content2="b". Receivers must read the keys that match the count.
        if (contents.length == 1) {
            intent.putExtra("content", contents[0]);
        } else {
            for (int i = 0; i < contents.length; i++) {
                intent.putExtra("content" + (i + 1), contents[i]);
            }
        }
        send(context, intent);
    }

    // 发给CloudService，参数以String[]放在content
    public static void sendBroadcastToNrtcService(Context context, NetConstantUtil cmd, String... contents) {
        Intent intent = new Intent(ACTION_NRTC_UTIL);
        intent.putExtra("cmd", cmd);
        // The whole array goes under one key, even when it has zero or one element, unlike
        // sendBroadcastToService.
        intent.putExtra("content", contents);
        send(context, intent);
    }

    // 发给LocationService
    public static void sendBroadcastToRequestLocation(Context context, NetConstantUtil cmd) {
        Intent intent = new Intent(ACTION_LOCATION_UTIL);
        intent.putExtra("cmd", cmd);
        send(context, intent);
    }

    // 注册只收本应用广播的接收器：Android 13起不导出，之前要求发送方持有本应用的签名权限
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 a broadcast reaches this receiver only if its sender holds RECEIVE_MSG.
            // The null scheduler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, Manifest.permission.RECEIVE_MSG, null);
        }
    }

    private static void send(Context context, Intent intent) {
        // Restricting the intent to this package keeps the broadcast from reaching receivers in
        // other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
