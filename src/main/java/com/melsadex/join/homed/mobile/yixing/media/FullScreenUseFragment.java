/*
 * Shows a static screen titled for full-screen playback gestures, with a back control that closes
 * it through the host activity's back handling.
 */
package com.melsadex.join.homed.mobile.yixing.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;

public class FullScreenUseFragment extends BaseFragment {

    public final String TAG = FullScreenUseFragment.class.getSimpleName();
    private TextView titleBack;
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is the View which we create.
        final View view =  inflater.inflate(R.layout.fragment_fullscreenuse, container, false);

        titleBack = (TextView) view.findViewById(R.id.title_back);
        // The icon font is applied so the back text view renders as an icon glyph.
        IconFont.applyToView(titleBack);
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText("全屏播放手势");
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the tap through the activity's onBackPressed, so leaving this screen
                // follows the same path as the system back key.
                getActivity().onBackPressed();
            }
        });



        return view;
    }
}
