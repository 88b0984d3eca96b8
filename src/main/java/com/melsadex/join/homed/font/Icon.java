/*
 * Loads the icons.ttf asset once into a shared Typeface and applies it to TextViews or Paints.
 * Because that single font has no styled variants, bold and italic requested by the current
 * typeface are imitated through paint settings.
 */
package com.melsadex.join.homed.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class Icon {
	
	private static Typeface normal;
	
	/**
	 * synchronized so concurrent first calls load the asset once; a load failure caches
	 * Typeface.DEFAULT, and since normal is then non-null the asset is never retried.
	 */
	public static synchronized Typeface getNormal(Context c) {
		if(normal == null) {
			normal = loadFont(c.getAssets(), "icons.ttf");
		}
		return normal;
	}
	
	private static Typeface loadFont(AssetManager am, String path) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(am, path);
		} catch (Exception e) {
			e.printStackTrace();
			tf = Typeface.DEFAULT;
		}
		return tf;
	}
	
	public static void applyTypeface(TextView v) {
		if(v.getTypeface() == null) {
			v.setTypeface(getNormal(v.getContext()));
		} else {
			// The style is read before the typeface is replaced, and a skew of -0.25 slants glyphs
			// rightward. Paint flags set here are never cleared, so a later call keeps the earlier
			// bold or skew.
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
	}
	
	public static void applyTypeface(Context c, Paint p) {
		if(p.getTypeface() == null) {
			p.setTypeface(getNormal(c));
		} else {
			switch (p.getTypeface().getStyle()) {
			case Typeface.BOLD:
				p.setTypeface(getNormal(c));
				p.setFakeBoldText(true);
				break;
			case Typeface.ITALIC:
				p.setTypeface(getNormal(c));
				p.setTextSkewX(-0.25f);
				break;
			case Typeface.BOLD_ITALIC:
				p.setTypeface(getNormal(c));
				p.setFakeBoldText(true);
				p.setTextSkewX(-0.25f);
				break;
			default:
				p.setTypeface(getNormal(c));
				break;
			}
		}
	}

}
