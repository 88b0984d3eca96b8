/*
 * Shows a list of images full-screen in a swipeable pager inside a popup. A title bar holds a page
 * counter, and a tap on any image shows or hides that bar. In mode 0 each entry is loaded as a URL
 * through Glide; in mode 1 each entry is decoded from a local path, and a delete button appears.
 * Deleting asks for confirmation in a bottom dialog, removes the path from the image database and
 * reloads the pager from the database's full image list. Pressing back, or deleting the only
 * remaining image, calls the popup's own listener and then dismisses the popup.
 */
package com.melsadex.join.homed.mobile.yixing.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.photo.BitmapDecoder;
import com.melsadex.join.homed.photo.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地大图查看
 * 有编辑模式和浏览模式
 */
public final class ImagePagerPopup extends PopupWindow {

    /**
     * Set by the caller after construction. Only the back button and the last-image deletion call
     * it, so a dismissal handled by PopupWindow itself skips it.
     */
    public OnDismissListener listener;
    /**
     * Shared by reference with the adapter until the first deletion, when both are replaced by a
     * new list built from the database.
     */
    private List<String> imagePaths = new ArrayList<String>();

    /**
     * 0 浏览模式(处理显示网络图片) 1编辑模式(处理显示本地图片)
     */
    private int mode = 0;

    /**
     * A separate type from PopupWindow's own dismiss listener; inside this class the simple name
     * refers to this nested interface.
     */
    public interface OnDismissListener {
        /**
         * 按下返回按钮或删除最后一张图片时，触发该事件
         */
        void onDismiss();
    }

    private ViewPager pager;

    FragmentActivity activity;

    private View contentView;
    private TextView counterText;
    private View titleView;
    private ImagePagerAdapter adapter;

    private TextView backButton;
    private TextView deleteButton;

    /**
     * pos is the page to open on, and mode selects URL loading (0) or local decoding with deletion
     * (1). imagePaths is stored as given, not copied.
     */
    public ImagePagerPopup(FragmentActivity activity, List<String> imagePaths, int pos, int mode) {
        super(activity);

        this.activity = activity;
        this.imagePaths = imagePaths;
        this.mode = mode;
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.image_pager, null);         // 根布局

        pager = (ViewPager) contentView.findViewById(R.id.image_pager);   //ViewPager控件，用于显示图片
        counterText = (TextView) contentView.findViewById(R.id.title_text);
        adapter = new ImagePagerAdapter(this.imagePaths);
        pager.setAdapter(adapter);

        titleView = contentView.findViewById(R.id.wrap_title_view);
        // The title bar starts hidden; each tap on an image toggles it.
        titleView.setVisibility(View.INVISIBLE);

        backButton = (TextView) contentView.findViewById(R.id.title_back);
        deleteButton = (TextView) contentView.findViewById(R.id.title_right);
        IconFont.applyToView(backButton);
        deleteButton.setText(R.string.icon_delete);
        IconFont.applyToView(deleteButton);

        // Only the first page needs the counter set here. Any other start page updates the counter
        // through onPageSelected when setCurrentItem runs below.
        if(pos == 0){
            counterText.setText("1" + "/" + imagePaths.size());
        }
        deleteButton.setTextSize(16);
        if(this.mode == 1){
            deleteButton.setVisibility(View.VISIBLE);
        }

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 34/35 of the display height; for example, 1750 px gives 1700 px.
        setHeight(this.activity.getWindowManager().getDefaultDisplay().getHeight() * 34 / 35);
        // 设置popWindow的显示和消失动画
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);

        // Translucent black with alpha 0xCF behind the images.
        setBackgroundDrawable(new ColorDrawable(0xCF000000));   //背景

        // Registered before setCurrentItem so that the starting page's selection reaches the
        // counter. The counter is 1-based: position 2 of 5 shows "3/5".
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counterText.setText(position + 1 + "/" + ImagePagerPopup.this.imagePaths.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // 设置选择
        pager.setCurrentItem(pos);

        // The listener runs before the popup closes. The isShowing check avoids a second dismiss
        // if the listener already closed it.
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only acts in mode 1; in mode 0 a tap does nothing.
                if(ImagePagerPopup.this.mode == 1){
                    // The dialog is shown first so that the custom layout set on its window
                    // replaces the content AlertDialog installs when it is created.
                    final AlertDialog dialog = new AlertDialog.Builder(ImagePagerPopup.this.activity).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.imagedelete_dialog);
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setWindowAnimations(R.style.AnimBottom);

                    TextView sureView = (TextView) window.findViewById(R.id.sure_clean);
                    TextView cancelView = (TextView) window.findViewById(R.id.cancel_clean);

                    sureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deletes the page currently on screen. With more than one image, the
                            // list is rebuilt from every image in the database, not from the paths
                            // passed in.
                            int position = pager.getCurrentItem();
                            if (ImagePagerPopup.this.imagePaths.size() > 1) {
                                String filepath = ImagePagerPopup.this.imagePaths.get(position);
                                dbHelper.getInstance(ImagePagerPopup.this.activity).deleteImage(filepath);
                                List<ImageItem> imageItems = dbHelper.getInstance(ImagePagerPopup.this.activity).getAllImages();

                                List<String> data = new ArrayList<>();
                                for (ImageItem imageItem : imageItems) {
                                    data.add(imageItem.imagePath);
                                }

                                ImagePagerPopup.this.imagePaths = data;
                                if (position == 0) {
                                    pager.setCurrentItem(position + 1);
                                }
                                pager.setCurrentItem(position - 1);

                                // getItemPosition returns POSITION_NONE, so notifyDataSetChanged
                                // rebuilds every page against the new list.
                                adapter.items = ImagePagerPopup.this.imagePaths;
                                adapter.notifyDataSetChanged();
                                dialog.cancel();
                            } else if (ImagePagerPopup.this.imagePaths.size() == 1) {

                                // Deleting the last image would leave the viewer empty, so it
                                // closes the same way the back button does. An empty list falls
                                // through both branches and nothing happens.
                                String filepath = ImagePagerPopup.this.imagePaths.get(0);
                                dbHelper.getInstance(ImagePagerPopup.this.activity).deleteImage(filepath);
                                dialog.cancel();
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        }
                    });

                    // Cancel only closes the dialog; nothing is deleted.
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds one ImageView per page and reads the outer class's mode, contentView and titleView.
     */
    final class ImagePagerAdapter extends PagerAdapter {

        List<String> items;

        public ImagePagerAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_image, container, false);

            // In mode 0, an empty entry leaves its page blank instead of loading anything.
            if (mode == 0) {
                if (!TextUtils.isEmpty(this.items.get(position))) {
                    String url = items.get(position);
                    Glide.with(contentView.getContext()).load(url).into(view);
                }
            } else {
                // In mode 1, a decode failure is printed and the page stays blank.
                try {
                    view.setImageBitmap(BitmapDecoder.decodeSampled(this.items.get(position)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleView.getVisibility() == View.INVISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            container.addView(view, 0);
            // The returned view is the page's key object, which isViewFromObject matches by
            // identity.
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed forces a full rebuild after a deletion.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
