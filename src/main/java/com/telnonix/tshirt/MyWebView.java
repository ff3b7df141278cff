/*
 * A WebView with over-scroll turned off that records whether its content has been pushed against
 * the top edge. The flag stays set until a caller clears it with setTop(false).
 */
package com.telnonix.tshirt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class MyWebView extends WebView {

    // 标记滚动到顶部
    private boolean isTop = false;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // 监听滑动到顶部
        if (scrollY == 0 && clampedY) {
            isTop = true;
        }
    }

    public boolean isTop() {
        return isTop;
    }
}
