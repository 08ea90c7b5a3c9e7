// Stand-in for the MultiEditTextView library (com.louisgeek.multiedittextviewlib): a view for layouts that holds
// a multi-line text input, built in code; getContentText() gives what was typed.
package com.louisgeek.multiedittextviewlib;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MultiEditInputView extends LinearLayout {
    private EditText editText;

    public MultiEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setHint("请输入内容");
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMinLines(5);
        editText.setGravity(Gravity.TOP | Gravity.START);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public String getContentText() {
        return editText.getText().toString().trim();
    }
}
