/*
 * Builds the settings screen as a list of fixed rows and keeps each row's shown value or switch
 * state in the SharedPreferences file named by MobileConfig.SP_KEY_SET. initItems fills the row
 * array once a Context is known, either in the Context constructor or in onCreateView, and
 * SetAdapter turns each row into a spacer, a tappable text row or a switch row according to its
 * type. Taps go through clickitem, which opens other screens or a picker or confirm dialog, and
 * switch moves go through changeButtonset. onResume refreshes the cache size and the update dot
 * before the list redraws, so it relies on onCreateView having built the adapter first.
 */
package com.melsadex.join.homed.mobile.yixing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.database.UpdateRow;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.yixing.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.yixing.font.Icon;
import com.melsadex.join.homed.api.FileSizeUtil;
import com.melsadex.join.homed.mobile.yixing.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.yixing.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogCallback;
import com.melsadex.join.homed.widget.SlideSwitch;
import com.melsadex.join.homed.widget.WheelView;

import java.util.Arrays;

public class SetFragment extends BaseFragment {
    public static String TAG = SetFragment.class.getSimpleName();

    /**
     * Row ids passed to showInfo, clickitem, initButton and changeButtonset; each row in initItems
     * carries one, and spacer rows use 0, which none of these switches match.
     */
    public static final int ID_BUSINESSPASS = 101;
    public static final int ID_JUMPSTART = 102;
    public static final int ID_NONWIFIREMIND = 103;
    public static final int ID_PUSHMESSAGE = 104;
    public static final int ID_NONWIFIDOWN = 105;
    public static final int ID_REMINDTIMES = 106;
    public static final int ID_CLEARCACHE = 107;
    public static final int ID_UPDATE = 108;
    public static final int ID_SERVICEAGREE = 109;
    public static final int ID_FEEDBACK = 110;
    public static final int ID_HELPUSE = 111;
    public static final int ID_ABOUT = 112;
    public static final int ID_DEVELOPER = 117;
    /**
     * Row table built by initItems; its order is the list order, and onResume reaches the update
     * row by its index 8.
     */
    private SetItemInfo[] items;
    public ListView mListView;
    private SetAdapter mAdapter;
    private TextView back;
    private TextView title;
    private Context mContext;
    /**
     * Shared by every reader and writer in this class and set together with mContext, so both stay
     * null until the Context constructor or onCreateView runs.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Picker choices for the remind settings: a stored index 0 shows 提醒一次 and 1 shows 每次提醒, and
     * the default of 1 used when nothing is stored picks the second.
     */
    private static final String[] REMINDS = {"提醒一次", "每次提醒"};
    /**
     * Text for the cache row, filled by onResume and set to 0KB after a clear; it stays empty
     * until the first resume.
     */
    private String cacheSize = "";

    /**
     * Receives the confirm dialog's button index from showMessageDialog; only index 104 clears the
     * image disk cache, and the row text is then set to 0KB directly instead of being measured
     * again.
     */
    DialogClickListener mlistener = new DialogClickListener() {
        @Override
        public void onMessageDialogClick(int id) {
            if (id == 104) {
                SharedImageFetcher.clearDiskCache(mContext);
                cacheSize = "0KB";
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onShareToFamilyDialogClick(int[] ids) {

        }
    };

    /**
     * No-argument form the framework uses to recreate the fragment; mContext stays null here, and
     * onCreateView then loads the preferences and rows itself.
     */
    public SetFragment() {
    }

    /**
     * Reads the settings file and builds the rows at once, so context must be non-null, since
     * initItems also reads app_name from its resources.
     */
    public SetFragment(Context context) {
        this.mContext = context;
        preferences = context.getSharedPreferences(MobileConfig.SP_KEY_SET, Context.MODE_PRIVATE);
        editor = preferences.edit();
        initItems();
    }

    /**
     * Same as calling the Context constructor directly.
     */
    public static SetFragment createFragment(Context context) {
        SetFragment setFragment = new SetFragment(context);
        return setFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers the no-argument constructor path: without it, preferences, editor and items would
        // be null and the first getView would fail.
        if (mContext == null) {
            mContext = getActivity();
            preferences = mContext.getSharedPreferences(MobileConfig.SP_KEY_SET, Context.MODE_PRIVATE);
            editor = preferences.edit();
            initItems();
        }
        View rootView = inflater.inflate(R.layout.fragment_set, container, false);
        initView(rootView);
        // The adapter is made only after initItems, because getCount reads items.length.
        mAdapter = new SetAdapter();
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Finds the title bar and list in the inflated layout; the back arrow just forwards to the
     * host activity's back handling.
     */
    void initView(View view) {
        back = (TextView) view.findViewById(R.id.title_back);
        Icon.applyTypeface(back);
        title = (TextView) view.findViewById(R.id.title_text);
        title.setText("设置");
        mListView = (ListView) view.findViewById(R.id.set_list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        // Measures the app's cache directory each time the screen returns, so the size follows
        // clears made elsewhere; if measuring throws, the previous text is kept.
        try {
            cacheSize = FileSizeUtil.getFormattedSize(mContext.getCacheDir());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        // Looks up the stored update record for UpdateVersion with the literal key null; showDot 1
        // turns on the red dot of items[8], the 当前版本 row, and any other value or a missing record
        // turns it off.
        UpdateRow dataByName = dbHelper.getInstance(getActivity()).getUpdate(dbHelper.UpdateType.UpdateVersion,
                "null");
        if (dataByName != null && dataByName.showDot == 1) {
            items[8].setShowDot(true);

        }
        else {
            items[8].setShowDot(false);
        }

        // Redraws again so the dot change shows; the first redraw only covered the new cache size.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Overrides the info text set in getView for rows whose value changes; other ids keep their
     * fixed info from initItems. Example: nonwifiremind stored as 0 shows REMINDS[0], 提醒一次, while
     * a missing key gives 1 and shows 每次提醒.
     */
    public void showInfo(int id, TextView info) {
        switch (id) {
            case ID_NONWIFIREMIND:
                int nonwifiremind = preferences.getInt("nonwifiremind", 1);
                info.setText(REMINDS[nonwifiremind]);
                break;
            case ID_REMINDTIMES:
                int remindtimes = preferences.getInt("remindtimes", 1);
                info.setText(REMINDS[remindtimes]);
                break;
            case ID_CLEARCACHE:
                info.setText(cacheSize);
                break;
            case ID_UPDATE:
                try {
                    // Shows the installed versionName in place of the 2.0 set in initItems; if the
                    // package lookup fails, 2.0 stays.
                    info.setText("当前版本:v" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Acts on a tapped text row by id. Most ids open ChangeInfoActivity with a type extra that
     * selects its content there; the two remind ids open the wheel picker preset to the stored
     * index, and the cache id asks for confirmation before anything is cleared.
     */
    public void clickitem(int id) {
        switch (id) {
            case ID_BUSINESSPASS: {
                Intent intent1 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent1.putExtra("type", 3);
                startActivity(intent1);
            }
                break;
            case ID_NONWIFIREMIND:
                int nonwifiremind = preferences.getInt("nonwifiremind", 1);
                showDialog("nonwifiremind", REMINDS, nonwifiremind);
                break;
            case ID_REMINDTIMES:
                int remindtimes = preferences.getInt("remindtimes", 1);
                showDialog("remindtimes", REMINDS, remindtimes);
                break;
            case ID_CLEARCACHE:
                showMessageDialog();
                break;
            case ID_UPDATE:// 版本更新
                Intent intent2 = new Intent(getActivity(), UpdateActivity.class);
                startActivity(intent2);
                break;
            case ID_SERVICEAGREE:
                Intent intent3 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent3.putExtra("type", 6);
                startActivity(intent3);
                break;
            case ID_FEEDBACK: {
                Intent intent4 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent4.putExtra("type", 7);
                startActivity(intent4);
            }
                break;
            case ID_HELPUSE:
                Intent intent5 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent5.putExtra("type", 8);
                startActivity(intent5);
                break;
            case ID_ABOUT:
                Intent intent6 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent6.putExtra("type", 9);
                startActivity(intent6);
                break;
            case ID_DEVELOPER:
                Intent intent9 = new Intent(getActivity(), ChangeInfoActivity.class);
                intent9.putExtra("type", 13);
                startActivity(intent9);
                break;
        }
    }



    /**
     * Sets a switch row from its stored boolean; pushmessage defaults to on and the other two to
     * off. For nonwifidown it also sets the adapter's hide flag to the inverse of the switch
     * state.
     */
    public void initButton(int id, SlideSwitch slideSwitch) {
        Boolean isChecked = false;
        switch (id) {
            case ID_JUMPSTART:
                isChecked = preferences.getBoolean("jumpstart", false);
                break;
            case ID_PUSHMESSAGE:
                isChecked = preferences.getBoolean("pushmessage", true);
                break;
            case ID_NONWIFIDOWN:
                isChecked = preferences.getBoolean("nonwifidown", false);
                mAdapter.setHide(!isChecked);
                break;
        }
        // An unmatched id leaves isChecked false, so the switch shows off.
        slideSwitch.setState(isChecked);
    }

    /**
     * Stores a switch change under the same keys initButton reads; commit writes synchronously,
     * and with an unmatched id it commits no new value.
     */
    public void changeButtonset(int id, Boolean isChecked) {
        switch (id) {
            case ID_JUMPSTART:
                editor.putBoolean("jumpstart", isChecked);
                break;
            case ID_PUSHMESSAGE:
                editor.putBoolean("pushmessage", isChecked);
                break;
            case ID_NONWIFIDOWN:
                editor.putBoolean("nonwifidown", isChecked);
                break;
        }
        editor.commit();

    }

    /**
     * Shows the clear-cache confirmation with cancel and confirm buttons and the middle button
     * hidden.
     */
    public void showMessageDialog() {
        MessageDialog dialog = MessageDialog.create(100);
        dialog.show(getFragmentManager(), "clearcache");
        // Runs the show transaction now so the dialog is attached before the static setters below
        // configure it.
        getFragmentManager().executePendingTransactions();
        MessageDialog.setButtonTexts("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
        MessageDialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        // The button index is passed straight to mlistener, which decides whether to clear.
        MessageDialog.setResultListener(new DialogCallback() {
            @Override
            public void onButtonClick(int index) {
                mlistener.onMessageDialogClick(index);
            }
        });
    }

    /**
     * Opens a bottom-anchored, full-width picker whose wheel lists data and starts at
     * default_item; OK closes it, stores the chosen index under key and redraws the list, and
     * cancel only closes it.
     */
    private void showDialog(final String key, String[] data, int default_item) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The window content is set after show, because showing an AlertDialog installs its own
        // layout, which would otherwise replace this one.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
        TextView dialog_cancel = (TextView) window.findViewById(R.id.dialog_cancel);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        wheelView.setItems(Arrays.asList(data));
        wheelView.setSeletion(default_item);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (key.equals("serverVersion")) {
                    editor.putInt("serverVersion", wheelView.getSeletedIndex() == 0 ? 35 : 33);
                    editor.commit();
                    mAdapter.notifyDataSetChanged();
                    MobileConfig.initSetPreferences(getActivity());
                }
                else {
                    // The stored value is the wheel index, which showInfo maps back through
                    // REMINDS.
                    editor.putInt(key, wheelView.getSeletedIndex());
                    // Choosing index 1 for the non-wifi reminder also writes isRemind as false.
                    if (key.equals("nonwifiremind") && wheelView.getSeletedIndex() == 1) {
                        editor.putBoolean("isRemind", false).commit();
                    }
                    editor.commit();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * Turns items into list rows; a new view is inflated on every call rather than reusing
     * convertView, so each row's listeners always match its position.
     */
    private class SetAdapter extends BaseAdapter {
        /**
         * Set by initButton and by the nonwifidown switch; while true, a row whose id is
         * ID_REMINDTIMES is drawn as GONE.
         */
        private Boolean hide = false;

        @Override
        public int getCount() {
            return items.length;
        }

        /**
         * Redraws the list right away so the new flag takes effect.
         */
        public void setHide(Boolean isHidden) {
            hide = isHidden;
            notifyDataSetChanged();
        }


        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Spacer rows all report id 0.
            return items[position].id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView text, info, more;
            // Type 0 is a blank spacer, 1 a text row with info and arrow that responds to taps,
            // and 2 a row holding a SlideSwitch.
            switch (items[position].type) {
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
                    break;
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item1, parent, false);
                    text = (TextView) convertView.findViewById(R.id.setitem_title);
                    info = (TextView) convertView.findViewById(R.id.setitem_info);
                    more = (TextView) convertView.findViewById(R.id.setitem_more);
                    TextView dot = (TextView) convertView.findViewById(R.id.dot);// 红点
                    text.setText(items[position].text);
                    info.setText(items[position].info);
                    more.setText(items[position].right);
                    Icon.applyTypeface(more);
                    // Runs after the fixed info is set, so the value from showInfo replaces it.
                    showInfo(items[position].id, info);
                    // INVISIBLE rather than GONE keeps the dot's space, so row text does not shift
                    // when the dot toggles.
                    if (items[position].getShowDot()) {
                        dot.setVisibility(View.VISIBLE);
                    }
                    else {
                        dot.setVisibility(View.INVISIBLE);
                    }
                    if (hide && items[position].getId() == ID_REMINDTIMES) {
                        convertView.setVisibility(View.GONE);
                    }

                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickitem(items[position].id);
                        }
                    });
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_set_item2, parent, false);
                    text = (TextView) convertView.findViewById(R.id.setitem_title);
                    text.setText(items[position].text);
                    SlideSwitch button = (SlideSwitch) convertView.findViewById(R.id.set_button);
                    initButton(items[position].id, button);
                    // Writes the new state and, for nonwifidown, sets the hide flag to the
                    // opposite of the switch, true on close and false on open.
                    button.setSlideListener(new SlideSwitch.SlideListener() {

                        @Override
                        public void open() {
                            changeButtonset(items[position].id, true);
                            if (items[position].id == ID_NONWIFIDOWN) {
                                setHide(false);
                            }
                        }

                        @Override
                        public void close() {
                            changeButtonset(items[position].id, false);
                            if (items[position].id == ID_NONWIFIDOWN) {
                                setHide(true);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }
    }

    /**
     * One settings row: text, info and right are the title, default value and arrow glyph, type
     * picks the layout in getView, and id picks the behaviour; only showDot can change after
     * creation.
     */
    public static class SetItemInfo {
        private final String text;
        private final String info;
        private final String right;
        private final int type;
        private final int id;

        private boolean showDot = false;

        public SetItemInfo(String text, String info, String right, int type, int id) {
            super();
            this.text = text;
            this.info = info;
            this.right = right;
            this.type = type;
            this.id = id;

        }

        public String getText() {
            return text;
        }

        public String getInfo() {
            return info;
        }

        public int getId() {
            return id;
        }

        public String getRight() {
            return right;
        }

        public int getType() {
            return type;
        }

        public void setShowDot(boolean showDot) {
            this.showDot = showDot;
        }

        public boolean getShowDot() {
            return showDot;
        }
    }

    /**
     * Builds the fixed row list and reads app_name from mContext, so mContext must be set first.
     * Position 8 has to stay the ID_UPDATE row for onResume, and rows handled by showInfo have
     * their info overwritten when drawn.
     */
    private void initItems() {
        items = new SetItemInfo[] {
                new SetItemInfo("自动跳过片头片尾", "", "", 2, ID_JUMPSTART),
                new SetItemInfo("非wifi模式播放提醒", "每次提醒", "丨", 1, ID_NONWIFIREMIND),
                new SetItemInfo("", "", "", 0, 0),
                new SetItemInfo("推送消息通知", "", "", 2, ID_PUSHMESSAGE),
                new SetItemInfo("", "", "", 0, 0),
                new SetItemInfo("允许在非wifi模式下缓存", "", "", 2, ID_NONWIFIDOWN),
                new SetItemInfo("", "", "", 0, 0),
                new SetItemInfo("清空系统缓存", "100M", "", 1, ID_CLEARCACHE),
                new SetItemInfo("当前版本", "2.0", "丨", 1, ID_UPDATE),
                new SetItemInfo("服务协议及隐私条款", "", "丨", 1, ID_SERVICEAGREE),
                new SetItemInfo("意见反馈", "", "丨", 1, ID_FEEDBACK),
                new SetItemInfo("使用帮助", "", "丨", 1, ID_HELPUSE),
                new SetItemInfo("关于" + mContext.getResources().getString(R.string.app_name), "", "丨", 1, ID_ABOUT),
                new SetItemInfo("", "", "", 0, 0),
                new SetItemInfo("开发人员选项", "", "丨", 1, ID_DEVELOPER) };

    }


}
