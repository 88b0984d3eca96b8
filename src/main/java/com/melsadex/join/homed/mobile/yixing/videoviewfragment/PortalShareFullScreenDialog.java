package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsadex.join.homed.mobile.yixing.R;

/**
 * The share picker shown over the full-screen player. It offers the same targets as
 * PortalShareDialog, but family sharing opens FamilyShareFragment inside this dialog instead of a
 * new screen, so the player stays in full screen.
 */
public class PortalShareFullScreenDialog extends PortalShareDialog {

    /**
     * The keys here must match those read in the family-share click handler. Arguments survive
     * recreation, fields would not.
     */
    public static PortalShareFullScreenDialog newInstance(String des, String resUrl, String videoId, String videoName, String posterDir, int type) {
        PortalShareFullScreenDialog shareDialog = new PortalShareFullScreenDialog();
        Bundle bundle = new Bundle();
        bundle.putString("des", des);
        bundle.putString("url", resUrl);
        bundle.putString("videoid", videoId);
        bundle.putString("videoname", videoName);
        bundle.putString("posterdir", posterDir);
        bundle.putInt("type", type);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before the dialog is built, so the translucent full-screen
        // theme applies and the player stays full screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View shareView = super.onCreateView(inflater, container, savedInstanceState);
        // The share targets and the family share page are stacked in one holder; the page is
        // added on top and taken off again by dismissOrPopBack.
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The id is the container the family page is added to; the child transaction finds the
        // holder by it.
        root.setId(R.id.share_fullscreen_container);
        root.addView(shareView);
        shareView.findViewById(R.id.linear_family).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = getArguments();
                FamilyShareFragment familyShare = FamilyShareFragment.newInstance(args.getInt("type"),
                        args.getString("videoid"), args.getString("url"), args.getString("videoname"),
                        args.getString("posterdir"), args.getString("des"));
                // A child transaction, so the page lives and goes with this dialog. The back-stack
                // entry is what dismissOrPopBack pops.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.share_fullscreen_container, familyShare)
                        .addToBackStack(null)
                        .commit();
            }
        });
        return root;
    }

    /**
     * Back from an inner page returns to the share targets; back from the targets closes the
     * dialog.
     */
    public void dismissOrPopBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            dismiss();
        }
    }
}
