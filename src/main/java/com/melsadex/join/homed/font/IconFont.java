/*
 * Loads one icon typeface from the assets once and applies it to a Paint or TextView. It imitates
 * the bold and italic style of the typeface being replaced, using fake bold and a text skew.
 */
package com.melsadex.join.homed.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public final class IconFont {

    /**
     * Cached after the first load, including the Typeface.DEFAULT fallback, so a failed load is
     * not retried.
     */
    private static Typeface typeface;

    /**
     * Synchronized so concurrent first calls load the asset only once; the context matters only on
     * that first call.
     */
    private synchronized static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = loadTypeface(context.getAssets(), "icons.ttf");
        }
        return typeface;
    }

    /**
     * Any exception prints its stack trace and falls back to Typeface.DEFAULT.
     */
    private static Typeface loadTypeface(AssetManager assetManager, String filepath) {
        try {
            return Typeface.createFromAsset(assetManager, filepath);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }


    /**
     * The style is read from the current typeface before setTypeface replaces it. A -0.25 skew
     * slants glyphs to the right, like italic. These flags are only ever turned on here, so a
     * plain or null typeface leaves any earlier fake bold or skew in place.
     */
    public static void applyToPaint(Context context, Paint paint) {
        if (paint.getTypeface() == null) {
            paint.setTypeface(getTypeface(context));
        } else {
            switch (paint.getTypeface().getStyle()) {
                case Typeface.BOLD: {
                    paint.setTypeface(getTypeface(context));
                    paint.setFakeBoldText(true);
                    break;
                }
                case Typeface.ITALIC: {
                    paint.setTypeface(getTypeface(context));
                    paint.setTextSkewX(-0.25f);
                    break;
                }
                case Typeface.BOLD_ITALIC: {
                    paint.setTypeface(getTypeface(context));
                    paint.setFakeBoldText(true);
                    paint.setTextSkewX(-0.25f);
                    break;
                }
                default: {
                    paint.setTypeface(getTypeface(context));
                    break;
                }
            }
        }
    }

    /**
     * Uses the same mapping as applyToPaint, with the view's own context and its paint for the
     * fake style.
     */
    public static void applyToView(TextView view) {
        if (view.getTypeface() == null) {
            view.setTypeface(getTypeface(view.getContext()));
        } else {
            switch (view.getTypeface().getStyle()) {
                case Typeface.BOLD: {
                    view.setTypeface(getTypeface(view.getContext()));
                    view.getPaint().setFakeBoldText(true);
                    break;
                }
                case Typeface.ITALIC: {
                    view.setTypeface(getTypeface(view.getContext()));
                    view.getPaint().setTextSkewX(-0.25f);
                    break;
                }
                case Typeface.BOLD_ITALIC: {
                    view.setTypeface(getTypeface(view.getContext()));
                    view.getPaint().setFakeBoldText(true);
                    view.getPaint().setTextSkewX(-0.25f);
                    break;
                }
                default: {
                    view.setTypeface(getTypeface(view.getContext()));
                    break;
                }
            }
        }
    }

}
