package com.melvenix.android.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A small round badge drawn over a corner of its target view (a ViewGroup), in the target's
 * overlay so the target's layout is untouched.
 */
public class BadgeView extends View {

    private final ViewGroup target;
    /** 1 top left, 2 top right, 3 bottom left, 4 bottom right. */
    private int position = 2;
    private int size;
    private int margin;

    public BadgeView(Activity activity, View target) {
        super(activity);
        this.target = (ViewGroup) target;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        setVisibility(GONE);
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    public void setBadgePosition(int position) {
        this.position = position;
    }

    /**
     * Shows a dot sizeDp wide, marginDp from the corner; animate fades it in.
     */
    public void show(boolean animate, int sizeDp, int marginDp) {
        float density = getResources().getDisplayMetrics().density;
        size = Math.round(sizeDp * density);
        margin = Math.round(marginDp * density);
        if (getParent() == null) {
            target.getOverlay().add(this);
            // A ViewGroup that draws nothing is skipped in software drawing, overlay and all.
            target.setWillNotDraw(false);
        }
        place();
        setVisibility(VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void place() {
        int left = position % 2 == 0 ? target.getWidth() - margin - size : margin;
        int top = position <= 2 ? margin : target.getHeight() - margin - size;
        layout(left, top, left + size, top + size);
    }
}
