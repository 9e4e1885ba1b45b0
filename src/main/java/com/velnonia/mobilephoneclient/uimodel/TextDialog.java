/*
 * A titled message dialog whose body is either a string resource or a plain string, chosen by the
 * constructor. Both constructors only store their arguments. onCreate, run on the first show, puts
 * them into the layout and wires the single button.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnonia.mobilephoneclient.R;

/**
 * One-button message dialog, the single-button twin of SelectDialog. The confirm button only
 * dismisses it.
 */
public class TextDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle, mContent;

    private Button confirmBtn;

    /**
     * 0 means no resource was given; the String constructor leaves it at 0.
     */
    private int titleId = 0;

    private int textId = 0;

    /**
     * Null unless the String constructor was used.
     */
    private String text;

    /**
     * Content comes from a string resource.
     */
    public TextDialog(Context context, int titleId, int textId) {
        super(context, R.style.TextDialog);
        this.titleId = titleId;
        this.textId = textId;
    }

    /**
     * Content is given as plain text, e.g. an error message from the server.
     */
    public TextDialog(Context context, int titleId, String text) {
        super(context, R.style.TextDialog);
        this.titleId = titleId;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_dialog_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        mTitle.setText(titleId);
        mTitle.getPaint().setFakeBoldText(true);
        // 资源id优先于文本
        if (textId != 0) {
            mContent.setText(textId);
        } else if (text != null) {
            mContent.setText(text);
        }
        // If neither a resource nor a string was given, the layout's own text stays in the content
        // view.
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            dismiss();
            break;
        default:
            break;
        }
    }
}
