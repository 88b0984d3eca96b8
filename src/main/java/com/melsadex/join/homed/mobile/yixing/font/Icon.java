/*
 * Swaps the typeface of a TextView or Paint for an icon font loaded from the app assets. The font
 * is loaded once and kept in a static field. The new typeface is set without a style, so any bold
 * or italic style the old one had is imitated with fake bold and a text skew.
 */
package com.melsadex.join.homed.mobile.yixing.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class Icon {
	private static Typeface normal;

	public static void applyTypeface(TextView v) {
		// With no typeface set, only the font is swapped and no bold or skew is added.
		if (v.getTypeface() == null) {
			v.setTypeface(getNormal(v.getContext()));
			return;
		}
		// The old style picks the emulation: BOLD adds fake bold, ITALIC adds a -0.25 skew, and
		// BOLD_ITALIC adds both. Any other style only swaps the font.
		switch (v.getTypeface().getStyle()) {
		case Typeface.BOLD:
			v.setTypeface(getNormal(v.getContext()));
			v.getPaint().setFakeBoldText(true);
			break;
		case Typeface.ITALIC:
			v.setTypeface(getNormal(v.getContext()));
			v.getPaint().setTextSkewX(-0.25f);
			break;
		case Typeface.BOLD_ITALIC:
			v.setTypeface(getNormal(v.getContext()));
			v.getPaint().setFakeBoldText(true);
			v.getPaint().setTextSkewX(-0.25f);
			break;
		default:
			v.setTypeface(getNormal(v.getContext()));
			break;
		}
	}

	/**
	 * Uses the same mapping as the TextView overload, but a bare Paint needs the Context passed in
	 * to reach the assets.
	 */
	public static void applyTypeface(Context context, Paint v) {
		if (v.getTypeface() == null) {
			v.setTypeface(getNormal(context));
			return;
		}
		switch (v.getTypeface().getStyle()) {
		case Typeface.BOLD:
			v.setTypeface(getNormal(context));
			v.setFakeBoldText(true);
			break;
		case Typeface.ITALIC:
			v.setTypeface(getNormal(context));
			v.setTextSkewX(-0.25f);
			break;
		case Typeface.BOLD_ITALIC:
			v.setTypeface(getNormal(context));
			v.setFakeBoldText(true);
			v.setTextSkewX(-0.25f);
			break;
		default:
			v.setTypeface(getNormal(context));
			break;
		}
	}

	/**
	 * Synchronized so that concurrent first calls load the font only once. Every later caller gets
	 * the same cached Typeface.
	 */
	public static synchronized Typeface getNormal(Context context) {
		if (normal == null) {
			normal = loadFont(context.getAssets(), "icons.ttf");
		}
		return normal;
	}

	/**
	 * Any failure to create the font, such as a missing asset, falls back to Typeface.DEFAULT.
	 * getNormal then caches that fallback, so the load is never retried.
	 */
	private static Typeface loadFont(AssetManager am, String path) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(am, path);
		} catch (Exception e) {
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}
}
