/*
 * A ScrollView that turns off its over-scroll effect and scrollbar, and records whether vertical
 * scrolling has reached the bottom edge. The flag stays set until a caller clears it with
 * setBottom(false).
 */
package com.telnonix.tshirt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class MyScrollView extends ScrollView {

    /**
     * Set only by onOverScrolled and cleared only from outside, so it means the bottom was reached
     * at some point since the last reset.
     */
    private boolean isBottom = false;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
    }

    public void setBottom(boolean isBottom) {
        this.isBottom = isBottom;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // 监听滑动到底部
        if (scrollY != 0 && clampedY) {
            isBottom = true;
        }
    }

    public boolean isBottom() {
        return isBottom;
    }
}
