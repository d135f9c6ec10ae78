/*
 * A CardView version of the same circular-reveal wrapper: every CircularRevealWidget call goes to
 * a CircularRevealHelper built in the constructor, and draw and isOpaque pass through that helper
 * once it exists. The helper reaches the CardView's own rendering and opacity through actualDraw
 * and actualIsOpaque, which call the superclass directly.
 */
package com.lorvemex.mandalikafm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class CircularRevealView extends androidx.cardview.widget.CardView implements CircularRevealWidget {
    private CircularRevealHelper helper;

    @Override
    public void buildCircularRevealCache() {
        this.helper.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        this.helper.destroyCircularRevealCache();
    }

    @Override
    public boolean isOpaque() {
        // While the superclass constructor runs, helper is still null, so the plain CardView
        // result is used.
        if (helper != null) {
            return helper.isOpaque();
        }
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        if (helper != null) {
            helper.draw(canvas);
            return;
        }
        super.draw(canvas);
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        this.helper.setRevealInfo(revealInfo);
    }

    @Override
    public RevealInfo getRevealInfo() {
        return this.helper.getRevealInfo();
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        this.helper.setCircularRevealScrimColor(color);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return this.helper.getCircularRevealScrimColor();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        this.helper.setCircularRevealOverlayDrawable(drawable);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return this.helper.getCircularRevealOverlayDrawable();
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // This goes straight to CardView drawing; calling draw here would route back into the
        // helper.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

    public CircularRevealView(Context context) {
        super(context);
        helper = new CircularRevealHelper(this);
    }
}
