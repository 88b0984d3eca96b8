/*
 * Offers share targets in a translucent dialog and routes the tapped one to the matching share
 * manager, or to MyHomeActivity for family sharing. onCreateView copies the newInstance arguments
 * into fields. The click listener then decides whether a thumbnail bitmap must first be loaded on
 * the executor before performShare builds a ShareInfo for the target. QQ and WeChat rows are
 * hidden when those apps are not installed, and the QQ-weibo row is always hidden. Type 0 hides
 * family sharing and uses the bundled logo as the image.
 */
package com.melsadex.join.homed.mobile.yixing.videoviewfragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.api.AppUtils;
import com.melsadex.join.homed.font.IconFont;
import com.melsadex.join.homed.mobile.yixing.MyHomeActivity;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.homed.share.QQShareManager;
import com.melsadex.join.homed.share.ShareInfo;
import com.melsadex.join.homed.share.WXShareManager;
import com.melsadex.join.homed.share.WeiboShareManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalShareDialog extends DialogFragment {

    public final String TAG = PortalShareDialog.class.getSimpleName();
    private String description = "";
    /**
     * Serves both as the link given to the QQ targets and as the image address fetched for
     * thumbnails.
     */
    String url = "";
    private String videoId = "";
    private String videoName= "";
    private String posterDir="";
    /**
     * Cached thumbnail, written by the executor task and read by performShare. It is kept across
     * taps within one dialog.
     */
    Bitmap shareBitmap;
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static PortalShareDialog newInstance(String des,String resUrl,String videoId,String videoName,String posterDir,int type){
        PortalShareDialog shareDialog = new PortalShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("des", des);
        bundle.putString("url",resUrl);
        bundle.putString("videoid",videoId);
        bundle.putString("videoname",videoName);
        bundle.putString("posterdir",posterDir);
        bundle.putInt("type",type);
        shareDialog.setArguments(bundle);
        return shareDialog;
    }


    /**
     * Starts at 2, but onCreateView overwrites it from the arguments, where a missing type reads
     * as 0.
     */
    int shareType = 2;//分享类型
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int viewId = view.getId();
            if(viewId == R.id.cancle) {
                dismiss();
            } else {
                // useIcon forces a fresh load for type 0 and for the Weibo and WeChat rows, which
                // attach the bitmap. QQ and family rows load only when no bitmap exists yet.
                boolean useIcon;
                if(shareType == 0){
                    useIcon = true;//用小图标做缩略图
                } else if(viewId == R.id.linear_weibo || viewId == R.id.linear_wx1 || viewId == R.id.linear_wx2){
                    useIcon = true;
                } else {
                    useIcon = false;
                }
                //需要缩略图时先在后台加载图片再分享
                if(shareBitmap == null || useIcon) {
                    Toast.makeText(getActivity(), "请稍候", Toast.LENGTH_SHORT).show();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Type 0 decodes the bundled logo instead of going to the network.
                                if(shareType == 0){
                                    shareBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo_share);
                                }else {
                                    String filePathUrl = url;
                                    Log.i(TAG, "image source comes from network,url:\n" + filePathUrl);
                                    URL fileUrl;
                                    fileUrl = new URL(filePathUrl);
                                    URLConnection conn;

                                    conn = fileUrl.openConnection();
                                    // Connection setup waits at most 3000 ms before failing with
                                    // an IOException.
                                    conn.setConnectTimeout(3000);
                                    shareBitmap = BitmapFactory.decodeStream(conn.getInputStream());
                                }
                                // When the bitmap was loaded first, performShare runs here on the
                                // pool thread, after shareBitmap has been assigned.
                                performShare(viewId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    performShare(viewId);
                }
            }
        }
    };
    /**
     * Builds a ShareInfo from the copied fields for the chosen target. Weibo and WeChat get the
     * bitmap attached, while QQ and QQ Zone get the url instead.
     */
    final void performShare(int viewId){
        switch (viewId){
            case R.id.linear_weibo:
                ShareInfo weiboShareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                weiboShareInfo.setBitmap(shareBitmap);
                WeiboShareManager.shareToWeiboAllInOne(getActivity(),weiboShareInfo);
                break;
            case R.id.icon_weibo_qq:
                ShareInfo weiBoqqShareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                weiBoqqShareInfo.setBitmap(shareBitmap);
                QQShareManager.shareToWeibo();
                break;
            case R.id.linear_qq1:
                ShareInfo shareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                shareInfo.setUrl(url);
                QQShareManager.shareToQQ(getActivity(),shareInfo);
                break;
            case R.id.linear_qq2:
                shareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                shareInfo.setUrl(url);
                QQShareManager.shareToQzone(getActivity(),shareInfo);
                break;
            case R.id.linear_wx1:
                shareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                shareInfo.setBitmap(shareBitmap);
                // The two WeChat rows differ only in the boolean passed to shareToWX.
                WXShareManager.shareToWX(false,shareInfo);
                break;
            case R.id.linear_wx2:
                shareInfo = new ShareInfo(description,videoId,videoName,posterDir,shareType);
                shareInfo.setBitmap(shareBitmap);
                WXShareManager.shareToWX(true,shareInfo);
                break;
            case R.id.linear_family:
                // Family sharing opens MyHomeActivity with the type extra 112 and the share fields
                // in the extras bundle, and it does not use the bitmap.
                Intent startFamilyShare = new Intent(getActivity(),MyHomeActivity.class);
                startFamilyShare.putExtra("type",112);
                Bundle bundle = new Bundle();
                bundle.putInt("video_type",shareType);
                bundle.putString("videoid",""+videoId);
                bundle.putString("url",url);
                bundle.putString("videoname",videoName);
                bundle.putString("posterdir", posterDir);
                bundle.putString("desc", description);
                startFamilyShare.putExtras(bundle);
                startActivity(startFamilyShare);
                break;
            case R.id.cancle:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog is built without a title bar and
        // with a translucent theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_portal,container,false);
        // The description is the only argument not turned into "" when empty, so it can stay null.
        description = getArguments().getString("des");
        url = getArguments().getString("url");
        // Missing or empty values for url, videoId, videoName and posterDir become "", so those
        // four are never null when they reach ShareInfo or the family extras.
        url = TextUtils.isEmpty(url)?"":url;
        videoId = getArguments().getString("videoid");
        videoId = TextUtils.isEmpty(videoId)?"":videoId;
        videoName = getArguments().getString("videoname");
        videoName = TextUtils.isEmpty(videoName)?"":videoName;
        posterDir = getArguments().getString("posterdir");
        posterDir = TextUtils.isEmpty(posterDir)?"":posterDir;
        // A missing type reads as 0, which selects the logo thumbnail and hides family sharing.
        shareType = getArguments().getInt("type");
        // Tapping the blank area outside the targets closes the dialog.
        view.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_weibo));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_weibo_qq));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_qq1));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_qq2));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_wx1));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_wx2));
        IconFont.applyToView((TextView)view.findViewById(R.id.icon_family));

        //家庭分享

        view.findViewById(R.id.linear_family).setOnClickListener(clickListener);
        // All targets share clickListener, which tells them apart by view id.
        view.findViewById(R.id.linear_weibo).setOnClickListener(clickListener);
        view.findViewById(R.id.icon_weibo_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.linear_qq1).setOnClickListener(clickListener);
        view.findViewById(R.id.linear_qq2).setOnClickListener(clickListener);
        view.findViewById(R.id.linear_wx1).setOnClickListener(clickListener);
        view.findViewById(R.id.linear_wx2).setOnClickListener(clickListener);
        ((TextView)view.findViewById(R.id.cancle)).setOnClickListener(clickListener);

        //未安装QQ时隐藏QQ分享
        if (!AppUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
            view.findViewById(R.id.linear_qq1).setVisibility(View.GONE);
            view.findViewById(R.id.linear_qq2).setVisibility(View.GONE);
        }
        //未安装微信时隐藏微信分享
        if (!AppUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
            view.findViewById(R.id.linear_wx1).setVisibility(View.GONE);
            view.findViewById(R.id.linear_wx2).setVisibility(View.GONE);
        }
        //隐藏QQ微博分享
        view.findViewById(R.id.linear_weibo_qq).setVisibility(View.GONE);
        //类型0不显示家庭分享
        if(shareType == 0) {
            view.findViewById(R.id.linear_family).setVisibility(View.GONE);
        }
        return view;
    }
}
