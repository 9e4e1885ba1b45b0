/*
 * Shows a fixed layout whose text line comes from setTitle, whether that is called before or after
 * the dialog is created.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;

/**
 * Modal "busy" dialog: a spinner and one line of text. It cannot be cancelled by the user; the
 * caller dismisses it when the work ends.
 */
public class LoadingDialog extends Dialog {

    private TextView mText;

    private CharSequence title;

    public LoadingDialog(Context context) {
        super(context, R.style.TextDialog);
        // With this off, the back key and outside taps do not close the dialog.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_loding_dialog_layout);
        mText = (TextView) findViewById(R.id.tv);
        // setTitle is called before the first show(), so the stored text is applied here.
        if (title != null) {
            mText.setText(title);
        }
    }

    /**
     * Sets the message under the spinner, not a window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // mText is null until onCreate runs, so an early call only stores the text.
        if (mText != null) {
            mText.setText(title);
        }
    }
}
