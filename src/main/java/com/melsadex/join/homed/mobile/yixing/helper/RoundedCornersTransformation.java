/*
 * Glide bitmap transformation that redraws each image onto a same-size ARGB_8888 bitmap as a
 * rounded rectangle. The radius is 12 dp converted with the system display density, for example 36
 * px at density 3.0. It is kept in a static field, so all instances share the value set by the
 * latest constructor.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Transforms an input picture into a picture with rounded corners (12dp radius) as output.
 */
public final class RoundedCornersTransformation extends BitmapTransformation {

    private static float cornerRadius = 0;

    public RoundedCornersTransformation(Context context) {
        super(context);
        Resources r = Resources.getSystem();
        float px = 12 * r.getDisplayMetrics().density;
        cornerRadius = px;
    }

    @Override
    public String getId() {
        // Glide uses this id as a cache key. Appending the rounded radius keeps results for
        // different radii apart, so a 36 px radius ends the id with 36.
        return getClass().getName() + Math.round(cornerRadius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the output keeps the source's own size.
        return roundCrop(pool, toTransform);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // Reuses a pooled bitmap of matching size and config when one is available, and allocates
        // one otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source pixels inside the shape; since the rectangle matches the
        // source exactly, the clamp edges never show.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return result;
    }

}
