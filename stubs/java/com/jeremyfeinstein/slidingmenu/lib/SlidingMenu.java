package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a menu view that lies behind the activity's content.
 * toggle() slides the content aside to show the menu and back again to hide it. Only the left
 * mode with tap control is supported, so the mode, touch and fade settings are accepted and kept.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private View content;
    private Drawable shadow;
    private int shadowWidth;
    private int behindOffset;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Empty in this stub, as are setTouchModeAbove and setFadeDegree: the settings are dropped,
     * whereas the library applies them to its mode, touch handling and menu fading.
     */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the activity's content into this view, above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = parent.getChildAt(0);
        parent.removeView(content);
        addView(content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = inflate(getContext(), layoutResId, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        menu.setVisibility(GONE);
        addView(menu, 0, params);
    }

    /** Shows the menu when it is hidden and hides it when it shows. */
    public void toggle() {
        // Jumps without animation, unlike the library's toggle(), which slides the menu in or out.
        showing = !showing;
        menu.setVisibility(showing ? VISIBLE : GONE);
        content.setTranslationX(showing ? getWidth() - behindOffset : 0);
        invalidate();
    }

    public boolean isMenuShowing() {
        return showing;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing && shadow != null) {
            int left = (int) content.getTranslationX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
