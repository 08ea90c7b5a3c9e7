/*
 * Decides interception one gesture at a time. The down position is recorded, and once a move has
 * gone farther than the touch slop horizontally and more horizontally than vertically, the rest of
 * that gesture is left to the children.
 */
package com.example.administrator.xingruitong.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 只在竖直方向的拖动时下拉刷新，横向拖动（如滑动条）交给子控件
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX, startY;
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Reset on every new gesture, so an earlier horizontal drag does not block this
                // one.
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontal) {
                    return false;
                }
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // With a slop of 8, dx 20 and dy 5 marks the gesture horizontal, while dx 20 and
                // dy 30 leaves it with the refresh layout.
                if (dx > touchSlop && dx > dy) {
                    horizontal = true;
                    return false;
                }
                break;
        }
        // Down events, undecided moves and all other actions keep SwipeRefreshLayout's own
        // interception.
        return super.onInterceptTouchEvent(event);
    }
}
