/*
 * Builds the content of a cancelable dialog with no title, shown after registration. It draws a
 * white card with rounded corners over a transparent window, holding an icon inside a white circle
 * with an orange ring. All of the styling is applied in code when the view is created, on top of
 * the inflated layout.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class RegisterSuccessDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_register_success, container, false);

        // The window background is made transparent so that only the rounded card drawn below
        // shows, not the dialog's default rectangular frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android only accepts window features before the window's content is set, so this request
        // has to happen here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(AppConfig.dpToPx(10));
        drawable.setStroke(0, 0);

        view.setBackground(drawable);

        TextView registerSuccessIcon = (TextView) view.findViewById(R.id.icon_success);

        // The cast relies on the layout giving this view a GradientDrawable background. That
        // drawable is then reshaped into a 40dp circle with a 2dp orange ring and a white fill.
        GradientDrawable gradientDrawable = (GradientDrawable) registerSuccessIcon.getBackground();
        gradientDrawable.setStroke((int) AppConfig.dpToPx(2), getResources().getColor(R.color.orange));
        gradientDrawable.setSize((int) AppConfig.dpToPx(40), (int) AppConfig.dpToPx(40));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(getResources().getColor(R.color.white));

        registerSuccessIcon.setBackground(gradientDrawable);

        IconFont.applyToView(registerSuccessIcon);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
