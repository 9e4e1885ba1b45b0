/*
 * Two-button confirmation dialog that shows a title and a message, then runs the caller's confirm
 * callback when the confirm button is pressed. A constructor stores the title resource and either
 * a message resource or a plain string. onCreate inflates the layout and fills in the views from
 * those stored values. onClick dismisses the dialog for both buttons, and only the confirm button
 * also reaches the listener. The listener goes in through setListener, which returns the dialog so
 * the call can be chained.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;

public class SelectDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle, mContent;

    private Button confirmBtn, cancelBtn;

    /**
     * Zero means no resource id was given. Both onCreate and the message choice depend on that.
     */
    private int titleId = 0;

    /**
     * Stays 0 when the String constructor is used, so onCreate falls back to the text field.
     */
    private int textId = 0;

    private String text;

    private Dialog_confirm_interface confirm_interface;

    public SelectDialog(Context context, int titleId, int textId) {
        super(context, R.style.TextDialog);
        this.titleId = titleId;
        this.textId = textId;
    }

    public SelectDialog(Context context, int titleId, String text) {
        super(context, R.style.TextDialog);
        this.titleId = titleId;
        this.text = text;
    }

    /**
     * Must be called before the user can press confirm, because onClick calls this listener
     * without checking it.
     */
    public SelectDialog setListener(Dialog_confirm_interface listener) {
        this.confirm_interface = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        // The title is always set from a resource id, so both constructors need a valid titleId.
        mTitle.setText(titleId);
        mTitle.getPaint().setFakeBoldText(true);
        // A message resource takes precedence over a plain string. If neither is set, the content
        // view keeps whatever its layout defines.
        if (textId != 0) {
            mContent.setText(textId);
        } else if (text != null) {
            mContent.setText(text);
        }

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // The callback runs before dismiss(), so it still sees the dialog as showing.
            confirm_interface.onConfirm();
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
