/*
 * Builds the about screen from the fragment_about layout. The title and version line come from the
 * app name resource and the installed package's versionName. The back text returns through the
 * host activity, and a long press on the QR code image opens a share dialog.
 */
package com.melsadex.join.homed.mobile.yixing.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.videoviewfragment.PortalShareDialog;

public class AboutFragment extends BaseFragment {
    public static String TAG = AboutFragment.class.getSimpleName();
    private TextView titleBack;
    private TextView titleText;
    private TextView versionText;
    private ImageView qrCodeImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        titleBack = (TextView) rootView.findViewById(R.id.title_back);
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        // Only the back view gets the icon font; the title keeps its default typeface.
        IconFont.applyToView(titleBack);
        versionText = (TextView) rootView.findViewById(R.id.about_version);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.qrcode_image);

        try {
            // Joins the app name and the installed versionName, so an app name of App with
            // versionName 1.2 shows "App v1.2". If the package lookup throws, the text view keeps
            // whatever its layout set.
            versionText.setText(getResources().getString(R.string.app_name) + " v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        titleText.setText("关于" + getResources().getString(R.string.app_name));
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's own back handling, so it behaves like the
                // system back key.
                getActivity().onBackPressed();
            }
        });

        qrCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PortalShareDialog
                        .newInstance(getActivity().getString(R.string.app_name) + ",超赞爽片看不停，快来嗨吧~~~",
                                "http://192.168.35.100/android/AppDownload/images/pop_01.png",
                                "",
                                "分享" + getResources().getString(R.string.app_name) + "APP", "", 0)
                        .show(getActivity().getSupportFragmentManager(), "PortalShareDialog");
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
        return rootView;
    }
}
