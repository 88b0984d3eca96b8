/*
 * Lets the user pick one of fourteen theme colours from a horizontally paged strip of swatches and
 * apply it with the Done button. Swatch clicks update the fragment's own currentTheme field, which
 * starts from AppConfig.currentTheme. The strip, the preview bar and the second title tab all read
 * that field, so they show the pending choice. Only the Done handler copies the choice into
 * AppConfig, posts the new colour id to adjust_info, saves it in SharedPreferences and closes the
 * screen, so leaving through Cancel drops the pick. The themeColors and themeBackgrounds arrays
 * are indexed by the same theme number.
 */
package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpCallback;
import cn.melsadex.android.net.http.HttpRequest;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.BaseFragment;
import com.melsadex.join.homed.mobile.yixing.MainActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.mobile.yixing.widget.IconTextView;

import java.io.UnsupportedEncodingException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSetFragment extends BaseFragment {

    public static String logTag = ThemeSetFragment.class.getSimpleName();
    private ViewPager themeViewPager;
    ThemePagerAdapter pagerAdapter;
    private TextView changeTitleView;
    List<IconTextView> titleViews;
    String[] categories;
    /**
     * Pending theme index, 0 to 13 as used for themeColors. It differs from AppConfig.currentTheme
     * until Done copies it across.
     */
    int currentTheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView= inflater.inflate(R.layout.fragment_account_set_theme, container, false);
        // Copying the global value here makes each new view start from the saved theme rather than
        // from an earlier unconfirmed pick.
        currentTheme = AppConfig.currentTheme;

        TextView titleBack = (TextView) contentView.findViewById(R.id.title_back);
        titleBack.setText("取消");
        titleBack.setTextSize(15);
        TextView titleText = (TextView) contentView.findViewById(R.id.title_text);
        titleText.setText("手机换肤");
        TextView titleRight = (TextView) contentView.findViewById(R.id.title_right);
        titleRight.setText("完成");
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setTextSize(15);

        themeViewPager = (ViewPager) contentView.findViewById(R.id.theme_viewpager);
        pagerAdapter = new ThemePagerAdapter();
        themeViewPager.setAdapter(pagerAdapter);
        changeTitleView = (TextView) contentView.findViewById(R.id.changetitle);
        // The preview bar starts in the saved theme's colour and is recoloured by swatch clicks.
        changeTitleView.setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));

        categories = getResources().getStringArray(R.array.portal_categories);
        titleViews = new ArrayList<>();
        titleViews.add((IconTextView)contentView.findViewById(R.id.titlebar_textview1));
        titleViews.add((IconTextView)contentView.findViewById(R.id.titlebar_textview2));
        titleViews.add((IconTextView)contentView.findViewById(R.id.titlebar_textview3));
        titleViews.add((IconTextView)contentView.findViewById(R.id.titlebar_textview4));
        titleViews.add((IconTextView)contentView.findViewById(R.id.titlebar_textview5));
        // The loop pairs category i with tab view i and unpressed icon i, so the string array, the
        // five tab views and MainActivity's icon array are read in step.
        for (int i =0; (i < categories.length); i++ ){
            titleViews.get(i).setText(categories[i]);
            titleViews.get(i).setTextSize(18, 11);
            titleViews.get(i).setPadding(1);
            titleViews.get(i).setIcon(getResources().getString(MainActivity.unpressedIcons[i]));
            titleViews.get(i).setTextColor(getResources().getColor(R.color.titlebar_textcolor));
        }
        // Tab index 1 is drawn as the pressed tab, filled with the theme colour, so the user can
        // see how a selected tab will look; swatch clicks recolour this same tab.
        titleViews.get(1).setBackgroundColor(getResources().getColor(AppConfig.themeColorRes));
        titleViews.get(1).setIcon(getResources().getString(MainActivity.pressedIcons[1]));
        titleViews.get(1).setTextColor(getResources().getColor(R.color.white));

        // Cancel only leaves the screen. AppConfig and the stored preferences were not touched, so
        // the pending currentTheme is dropped with the fragment.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the pending theme equals the saved one, Done does nothing at all, not even
                // closing the screen.
                if (currentTheme != AppConfig.currentTheme) {
                    AppConfig.currentTheme = currentTheme;
                    // Maps the pending index to its colour resource, giving the same result as
                    // themeColors[currentTheme] for 0 to 13; any other value falls back to theme
                    // 0's colour.
                    switch (currentTheme) {
                        case 1:
                            AppConfig.themeColorRes = R.color.homed_theme1;
                            break;
                        case 2:
                            AppConfig.themeColorRes = R.color.homed_theme2;
                            break;
                        case 3:
                            AppConfig.themeColorRes = R.color.homed_theme3;
                            break;
                        case 4:
                            AppConfig.themeColorRes = R.color.homed_theme4;
                            break;
                        case 5:
                            AppConfig.themeColorRes = R.color.homed_theme5;
                            break;
                        case 6:
                            AppConfig.themeColorRes = R.color.homed_theme6;
                            break;
                        case 7:
                            AppConfig.themeColorRes = R.color.homed_theme7;
                            break;
                        case 8:
                            AppConfig.themeColorRes = R.color.homed_theme8;
                            break;
                        case 9:
                            AppConfig.themeColorRes = R.color.homed_theme9;
                            break;
                        case 10:
                            AppConfig.themeColorRes = R.color.homed_theme10;
                            break;
                        case 11:
                            AppConfig.themeColorRes = R.color.homed_theme11;
                            break;
                        case 12:
                            AppConfig.themeColorRes = R.color.homed_theme12;
                            break;
                        case 13:
                            AppConfig.themeColorRes = R.color.homed_theme13;
                            break;
                        default:
                            AppConfig.themeColorRes = R.color.homed_theme0;
                            break;
                    }

                    // the server numbers colors from 1
                    long colorid = AppConfig.currentTheme + 1;
                    // The JSON body carries the access token and colorid; for example, theme index
                    // 4 is sent as colorid 5.
                    String url = AppConfig.accessUrl + "account" + "/" + "user" + "/" + "adjust_info";
                    JSONObject oData = new JSONObject();
                    HttpRequest httpRequest = new HttpRequest();
                    // If building the JSON or the entity throws, the exception is only printed and
                    // httpEntity is still null when the post is made.
                    StringEntity httpEntity = null;
                    try {
                        oData.put("accesstoken", AppConfig.accessToken);
                        oData.put("colorid",colorid);
                        httpEntity = new StringEntity(oData.toString(),"UTF-8");
                        System.out.println("adjust colorid: " + colorid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The post is asynchronous, so the preferences below are written and the
                    // screen is closed without waiting for the reply.
                    httpRequest.post(getActivity(), url, httpEntity, "text/html", new HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                Log.d(logTag, result);
                                JSONObject results = new JSONObject(result);
                                int ret = results.getInt("ret");
                                // A ret of 0 means the server accepted the colour and nothing more
                                // is done. Any other ret shows a failure alert, while the local
                                // change that was already saved stays in place.
                                if (ret == 0) {
                                } else {
                                    showAlertMessage("修改失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(result);
                        }
                    });

                    // Saves both the index and the colour resource id in the app's private
                    // preferences, so the theme survives a restart. commit writes synchronously
                    // before the screen is closed.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(AppConfig.appKey, Context.MODE_PRIVATE).edit();
                    editor.putInt("current_theme", AppConfig.currentTheme);
                    editor.putInt("current_theme_color", AppConfig.themeColorRes);
                    editor.commit();
                    getActivity().onBackPressed();
                }
            }
        });
        return contentView;
    }


    /**
     * Colour for each theme index. Its length also sets how many swatches the pager shows.
     */
    public static final int[] themeColors = {
            R.color.homed_theme0,
            R.color.homed_theme1,
            R.color.homed_theme2,
            R.color.homed_theme3,
            R.color.homed_theme4,
            R.color.homed_theme5,
            R.color.homed_theme6,
            R.color.homed_theme7,
            R.color.homed_theme8,
            R.color.homed_theme9,
            R.color.homed_theme10,
            R.color.homed_theme11,
            R.color.homed_theme12,
            R.color.homed_theme13,
    };
    /**
     * Swatch drawable for each theme index, read in step with themeColors, so the two arrays must
     * keep the same length and order.
     */
    public static final int[] themeBackgrounds = {
            R.drawable.background_textview_theme_0,
            R.drawable.background_textview_theme_1,
            R.drawable.background_textview_theme_2,
            R.drawable.background_textview_theme_3,
            R.drawable.background_textview_theme_4,
            R.drawable.background_textview_theme_5,
            R.drawable.background_textview_theme_6,
            R.drawable.background_textview_theme_7,
            R.drawable.background_textview_theme_8,
            R.drawable.background_textview_theme_9,
            R.drawable.background_textview_theme_10,
            R.drawable.background_textview_theme_11,
            R.drawable.background_textview_theme_12,
            R.drawable.background_textview_theme_13
    };
    /**
     * Builds one page per swatch. Each page view is its own key object, which isViewFromObject
     * checks by identity.
     */
    final class ThemePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return themeColors.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page takes a fifth of the pager width, so five swatches show at a time and the rest
         * of the fourteen are reached by swiping.
         */
        @Override
        public float getPageWidth(int position) {
            return 1/5.0f;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View contentView = inflater.inflate(R.layout.list_item_set_theme, container, false);
            TextView colorView = (TextView) contentView.findViewById(R.id.color);
            TextView selectView = (TextView) contentView.findViewById(R.id.select);
            IconFont.applyToView(selectView);
            // The tick shows only on the page whose index matches the pending theme, so pages
            // built after a selection come up already marked.
            if (currentTheme == position) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
            // Tagging the tick with its page index lets the click handler find the ticks of the
            // new and previous pages through findViewWithTag. The int is boxed and matched by
            // value.
            selectView.setTag(position);

            colorView.setBackgroundResource(themeBackgrounds[position]);
            // Only swatch 0 carries a label, marking it as the official default.
            if (position == 0) {
                colorView.setText("官方\n默认");
            }
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTheme) {
                        // Either lookup returns null when that page is not attached to the pager.
                        // In that case only the ticks on live pages are toggled here, and the
                        // others are set from currentTheme when rebuilt.
                        TextView newSelectView = (TextView) themeViewPager.findViewWithTag(position);
                        TextView preSelectView = (TextView) themeViewPager.findViewWithTag(currentTheme);
                        if(null != newSelectView) {
                            newSelectView.setVisibility(View.VISIBLE);
                        }
                        if(null != preSelectView) {
                            preSelectView.setVisibility(View.GONE);
                        }
                        currentTheme = position;
                        // The preview bar and the highlighted tab take the new colour straight
                        // from themeColors, so the user sees the change before pressing Done.
                        changeTitleView.setBackgroundColor(getResources().getColor(themeColors[position]));
                        titleViews.get(1).setBackgroundColor(getResources().getColor(themeColors[position]));
                        // PagerAdapter's default item position is unchanged, so existing pages are
                        // kept rather than rebuilt. That is why the tick visibility is switched by
                        // hand above.
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            });

            (container).addView(contentView, 0);
            return contentView;
        }
    }
}
