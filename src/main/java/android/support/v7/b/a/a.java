/*
 * A Drawable that wraps another drawable, held in field a, and forwards nearly every call to it:
 * drawing, sizes, padding, opacity, state, level, alpha, colour filter, tint and hotspot. Calls
 * whose support depends on the platform version go through DrawableCompat. The constructor makes
 * this wrapper the inner drawable's callback, so the inner drawable's invalidate and schedule
 * requests are re-issued as the wrapper's own and reach whatever callback the wrapper has. Most
 * methods dereference a without a null check, so they need a non-null wrapped drawable.
 */
package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class a extends Drawable implements Drawable.Callback {
    public Drawable a;

    public a(Drawable drawable) {
        if (this.a != null)
            this.a.setCallback(null);
        a = drawable;
        // Registering as callback is what lets invalidateDrawable and scheduleDrawable below
        // receive the inner drawable's requests; with a null drawable nothing is registered.
        if (drawable != null)
            a.setCallback(this);
    }

    public void draw(Canvas canvas) {
        // Draws inside the inner drawable's bounds, which onBoundsChange keeps equal to the
        // wrapper's.
        this.a.draw(canvas);
    }

    public int getChangingConfigurations() {
        return this.a.getChangingConfigurations();
    }

    public Drawable getCurrent() {
        return this.a.getCurrent();
    }

    public int getIntrinsicHeight() {
        return this.a.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.a.getIntrinsicWidth();
    }

    public int getMinimumHeight() {
        return this.a.getMinimumHeight();
    }

    public int getMinimumWidth() {
        return this.a.getMinimumWidth();
    }

    public int getOpacity() {
        return this.a.getOpacity();
    }

    public boolean getPadding(Rect rect) {
        return this.a.getPadding(rect);
    }

    public int[] getState() {
        return this.a.getState();
    }

    public Region getTransparentRegion() {
        return this.a.getTransparentRegion();
    }

    /**
     * The argument is ignored: a request from the inner drawable becomes invalidateSelf, which
     * passes this wrapper to its own callback, so a view that hosts the wrapper redraws.
     */
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.a);
    }

    public boolean isStateful() {
        return this.a.isStateful();
    }

    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(this.a);
    }

    protected void onBoundsChange(Rect bounds) {
        // Keeps the inner bounds equal to the wrapper's after each setBounds; without this the
        // inner drawable would paint at its previous bounds.
        this.a.setBounds(bounds);
    }

    protected boolean onLevelChange(int level) {
        // The inner drawable's result tells the framework whether the level change needs a redraw.
        return this.a.setLevel(level);
    }

    /**
     * Animation frames scheduled by the inner drawable are re-posted under the wrapper, so the
     * host's callback runs them.
     */
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    public void setAlpha(int alpha) {
        this.a.setAlpha(alpha);
    }

    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.a, mirrored);
    }

    public void setChangingConfigurations(int configs) {
        this.a.setChangingConfigurations(configs);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.a.setColorFilter(colorFilter);
    }

    public void setDither(boolean dither) {
        this.a.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        this.a.setFilterBitmap(filter);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.a, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.a, left, top, right, bottom);
    }

    public boolean setState(int[] stateSet) {
        return this.a.setState(stateSet);
    }

    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.a, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(this.a, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(this.a, tintMode);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        return (super.setVisible(visible, restart)) || (this.a.setVisible(visible, restart));
    }

    /**
     * Mirrors scheduleDrawable, removing the runnable from the wrapper's callback.
     */
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
