/*
 * A ScrollView that reports each scroll position to a ScrollListener. After the finger lifts, it
 * polls the position through a Handler until two readings match, then reports that scrolling has
 * stopped.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollView extends ScrollView {

    private ScrollListener listener;
    private Scroller scroller; // 用于实现滚动
    private int lastScrollY;

    /**
     * If scrollY moved since the last reading, stores it and checks again in 100 ms; otherwise
     * reports a stop. E.g. lift at 300, 340 after 20 ms, still 340 after 100 ms gives
     * onScrollStopped(340).
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            //单位时间间隔后再次判断
            //如果和上次停留的跟踪相同点，则表明ScrollView滑动停止了
            if(lastScrollY != scrollY) {
                lastScrollY = scrollY;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 100);
            } else if(listener != null) {
                listener.onScrollStopped(lastScrollY);
            }

            // 通知滚动位置
            if (listener != null) {
                listener.onScrolled(scrollY);
            }
        }
    };

    /**
     * 时刻滑动，获取滚动轨迹点
     */
    @Override
    public void computeScroll() {
        // Advances a running Scroller animation and redraws until it finishes.
        if(scroller.computeScrollOffset() && !scroller.isFinished()){
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }else {
            super.computeScroll();
        }

        // 通知滚动位置
        if (listener != null) {
            listener.onScrolled(getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touching stops the Scroller so the new gesture owns the position.
        scroller.abortAnimation();

        // 通知滚动位置
        if (listener != null) {
            // Stored here so the first poll after lifting has a baseline; it is refreshed only
            // when a listener is set.
            lastScrollY = getScrollY();
            listener.onScrolled(lastScrollY);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The first check comes soon after the lift; the handler keeps re-posting while
                // the view is still moving.
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollListener {
        void onScrolled(int scrollY);

        void onScrollStopped(int scrollY);
    }

    /**
     * 设置滚动监听
     */
    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        scroller = new Scroller(getContext());
    }
}
