/*
 * Shows a translucent full-screen dialog with three action buttons and a blank area. Each button
 * dismisses the dialog and then reports to an OnChannelSelectedListener, while tapping the blank
 * area only dismisses. newInstance passes the listener through the constructor and passes the
 * favorite flag and type through arguments, which onCreateView reads to choose the labels.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;

public class MoreFragment extends DialogFragment {

    /**
     * Argument key for the favorite flag, used by both newInstance and onCreateView.
     */
    public static String FAVORITE_KEY = "isFavorite";
    private Button detailButton, favoriteButton, recommendButton;
    private View spaceView;
    boolean isFavorite = false;
    private int type;

    /**
     * Only the private constructor sets this. A fragment the system re-creates through the public
     * constructor has none, and the null checks then make every button just dismiss.
     */
    private OnChannelSelectedListener listener;

    View.OnClickListener spaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onFavoriteToggled();
            }
        }
    };

    /**
     * The detail button dismisses, then calls onShareRequested.
     */
    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onShareRequested();
            }
        }
    };

    /**
     * The third button dismisses, then calls onPanelOpened, whatever label it shows.
     */
    View.OnClickListener recommendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onPanelOpened();
            }
        }
    };

    /**
     * The public no-arg constructor lets the system re-create the fragment. Callers should use
     * newInstance so the listener is set.
     */
    public MoreFragment() {
    }

    private MoreFragment(OnChannelSelectedListener listener) {
        System.out.println("MoreFragment,MoreFragment");
        this.listener = listener;
    }

    public static MoreFragment newInstance(boolean is_favorite,int type,OnChannelSelectedListener listener){
        MoreFragment moreFragment = new MoreFragment(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean(MoreFragment.FAVORITE_KEY, is_favorite);
        bundle.putInt("type",type);
        moreFragment.setArguments(bundle);
        return moreFragment;
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog built later uses the no-title,
        // translucent, full-screen theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFavorite = getArguments().getBoolean(FAVORITE_KEY, false);
        // A missing type defaults to 2, which takes the else branch of the label choice below.
        type = getArguments().getInt("type",2);
        View v = inflater.inflate(R.layout.frag_more, container,false);
        detailButton = (Button) v.findViewById(R.id.more_detail);
        detailButton.setOnClickListener(detailClickListener);
        IconFont.applyToPaint(getActivity(),detailButton.getPaint());
        favoriteButton = (Button) v.findViewById(R.id.more_favorite);
        favoriteButton.setOnClickListener(favoriteClickListener);
        // The favorite label only reflects the flag passed in at creation. A tap reports the
        // toggle but does not relabel the button.
        if(isFavorite) {
            favoriteButton.setText("T\n已收藏");
        } else {
            favoriteButton.setText("T\n收藏");
        }

        IconFont.applyToPaint(getActivity(),favoriteButton.getPaint());
        recommendButton = (Button) v.findViewById(R.id.more_recommend);
        IconFont.applyToPaint(getActivity(),recommendButton.getPaint());
        recommendButton.setOnClickListener(recommendClickListener);
        // Types 1 and 4 label the third button for choosing a channel. Every other type, including
        // the default 2, gets the recommendation label.
        if (type == 1 || type == 4) {
            recommendButton.setText("\u4e0f\n选台");
        }else {
            recommendButton.setText("\u4e0c\n猜你喜欢");
        }
        spaceView = v.findViewById(R.id.more_space);
        spaceView.setOnClickListener(spaceClickListener);


        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
