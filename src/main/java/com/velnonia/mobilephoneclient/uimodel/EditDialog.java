/*
 * A dialog with a title, one text field, and confirm and cancel buttons. The views are looked up
 * in onCreate, which runs on the first show. Confirm copies the trimmed text into the host
 * activity's field and then closes the dialog.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;
import com.velnonia.mobilephoneclient.ui.SplashActivity;

/**
 * The login screen's "select server" dialog. Confirm writes the typed address into
 * SplashActivity's hidden et_2, which the login request then uses as the WebSocket address.
 */
public class EditDialog extends Dialog implements View.OnClickListener {

    /**
     * The host activity; getContext() would return a theme wrapper, not the activity.
     */
    private Context context;

    private TextView mTitle;

    private EditText mContent;

    private Button confirmBtn, cancelBtn;

    private int titleId;

    /**
     * context must be a SplashActivity because confirm casts it. titleId is a string resource id,
     * applied in onCreate.
     */
    public EditDialog(Context context, int titleId) {
        super(context, R.style.TextDialog);
        this.context = context;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (EditText) findViewById(R.id.content);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        mTitle.setText(titleId);
        mTitle.getPaint().setFakeBoldText(true);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other ids fall through, since only the two buttons get this listener.
        switch (v.getId()) {
        case R.id.btn_confirm:
            // 写入登录界面隐藏的服务器地址框
            ((SplashActivity) context).getEt_2().setText(mContent.getText().toString().trim());
            dismiss();
            break;
        case R.id.btn_cancel:
            dismiss();
            break;
        default:
            break;
        }
    }
}
