package com.melsadex.join.homed.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts. The "WithDuration" methods take either Toast.LENGTH_SHORT / Toast.LENGTH_LONG or a
 * time in milliseconds (e.g. 1000); a toast given milliseconds is shown as a long toast and
 * cancelled when that time is up.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper, so the delayed cancel runs on the UI thread whichever thread asked
     * for the toast.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        // The LENGTH_SHORT given here is only a starting value; show() sets the duration the toast
        // really gets.
        show(Toast.makeText(context, message, Toast.LENGTH_SHORT), duration);
    }

    /** A short toast in the middle of the screen. */
    public static void showCenterToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterToastWithDuration(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        show(toast, duration);
    }

    /**
     * A centred toast with its own view: white text on a rounded, translucent dark panel, for
     * longer messages such as server errors.
     */
    public static void showLayoutToastWithDuration(Context context, String message, int duration) {
        // Converts dp to pixels, e.g. a density of 2.0 makes the 6 dp corner 12 px and the 16 dp
        // padding 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC is 204 of 255, about 80 % opaque.
        background.setColor(Color.argb(0xCC, 0, 0, 0));
        background.setCornerRadius(6 * density);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        int horizontal = (int) (16 * density);
        int vertical = (int) (10 * density);
        text.setPadding(horizontal, vertical, horizontal, vertical);
        text.setBackground(background);

        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        show(toast, duration);
    }

    private static void show(final Toast toast, int duration) {
        // LENGTH_SHORT is 0 and LENGTH_LONG is 1, so a time of 0 or 1 ms is read as one of these
        // constants, not as milliseconds.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            toast.setDuration(duration);
            toast.show();
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            // A time longer than a long toast does not extend it; the toast has already gone when
            // the cancel runs. A negative time cancels at once.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
    }
}
