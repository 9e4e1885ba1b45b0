/*
 * Callback that a dialog runs when the user confirms its action.
 */
package com.velnonia.mobilephoneclient.uimodel;

/**
 * 通用dialog的确认回调，用来进行确认操作
 */
public interface Dialog_confirm_interface {
    void onConfirm();
}
