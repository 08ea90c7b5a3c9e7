/*
 * A button that builds its own background: a fixed grey when disabled, a darkened color while
 * pressed and the given color otherwise, always with white text.
 */
package com.example.administrator.xingruitong.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 按状态变色的按钮：正常、按下、不可用各一种背景色
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setNormalBackgroundColor(Color.parseColor("#ff118EE8"));
    }

    public void setNormalBackgroundColor(int color) {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so disabled is listed before
        // pressed, and the empty state set comes last as the fallback.
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(Color.parseColor("#ffbbbbbb")));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(darker(color)));
        background.addState(new int[]{}, new ColorDrawable(color));
        setBackground(background);
    }

    private static int darker(int color) {
        // Scales each channel to three quarters with integer division and makes the result opaque;
        // for example, 200 becomes 150 and 255 becomes 191.
        return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }
}
