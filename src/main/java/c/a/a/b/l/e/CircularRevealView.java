package c.a.a.b.l.e;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import c.a.a.b.l.CircularRevealHelper;
import c.a.a.b.l.CircularRevealWidget;

public class CircularRevealView extends b.c.a.a_2 implements CircularRevealWidget {
    private CircularRevealHelper helper;

    @Override
    public void buildCircularRevealCache() {
        this.helper.buildCircularRevealCache();
        throw null;
    }

    @Override
    public void destroyCircularRevealCache() {
        this.helper.destroyCircularRevealCache();
        throw null;
    }

    @Override
    public boolean isOpaque() {
        CircularRevealHelper circularRevealHelper = this.helper;
        if (circularRevealHelper != null) {
            circularRevealHelper.isOpaque();
            throw null;
        }
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        CircularRevealHelper circularRevealHelper = this.helper;
        if (circularRevealHelper != null) {
            circularRevealHelper.drawCircularReveal(canvas);
            throw null;
        }
        super.draw(canvas);
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        this.helper.setRevealInfo(revealInfo);
        throw null;
    }

    @Override
    public RevealInfo getRevealInfo() {
        this.helper.getRevealInfo();
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        this.helper.setCircularRevealScrimColor(color);
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        this.helper.getCircularRevealScrimColor();
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        this.helper.setCircularRevealOverlayDrawable(drawable);
        throw null;
    }

    public Drawable getCircularRevealOverlayDrawable() {
        this.helper.getCircularRevealOverlayDrawable();
        throw null;
    }
}
