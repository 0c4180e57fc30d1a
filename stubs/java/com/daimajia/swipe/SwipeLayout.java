package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe library's row: the last child is the surface, the first child the
 * buttons beneath it. Opening slides the surface left by the buttons' width; a horizontal drag
 * opens (leftwards) or closes (rightwards) it.
 */
public class SwipeLayout extends FrameLayout {
    /** Told when this row opens, so an adapter can close the others. */
    public interface OpenListener {
        void onOpen(SwipeLayout layout);
    }

    private OpenListener openListener;
    private boolean open;
    private float downX;
    private final int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    /**
     * The smooth argument is ignored here and the surface jumps at once, unlike the library, which
     * animates the slide when smooth is true.
     */
    public void open(boolean smooth) {
        open = true;
        getSurfaceView().setTranslationX(-getChildAt(0).getWidth());
        if (openListener != null) {
            openListener.onOpen(this);
        }
    }

    public void close() {
        open = false;
        getSurfaceView().setTranslationX(0);
    }

    public void toggle(boolean smooth) {
        if (open) {
            close();
        } else {
            open(smooth);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (dx < -touchSlop && !open) {
                open(true);
            } else if (dx > touchSlop && open) {
                close();
            }
            return true;
        }
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
