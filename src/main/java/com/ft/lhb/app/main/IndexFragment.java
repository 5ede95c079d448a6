package com.ft.lhb.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.web.RefreshWebViewFragment;
import com.ft.lhb.app.image.utils.ImageUtils;
import com.ft.lhb.app.message.MessageActivity;
import com.ft.lhb.app.search.lhb.SearchActivity;
import com.ft.lhb.app.setting.MySettingActivity;
import com.ft.lhb.utils.JumpUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 首页
 */
public class IndexFragment extends RefreshWebViewFragment {

    private ImageView headView;//头像

    private ImageView newsDotView;//红点
    private ImageView newsIcon;//消息图标
    private AnimationDrawable newsAnimation;

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions registered in onCreate are delivered here.
            if(action.equals("com.ft.lhb.index.unread.news")){
                int unreadSys = 0;
                int unreadUser = 0;
                if(intent.hasExtra("unread_sys")){
                    unreadSys = intent.getIntExtra("unread_sys", 0);
                }
                if(intent.hasExtra("unread_user")){
                    unreadUser = intent.getIntExtra("unread_user", 0);
                }
                // Missing extras count as zero. The red dot and animated icon show when either
                // count is nonzero, and the static icon returns only when both are zero.
                if(unreadSys==0 && unreadUser==0){
                    newsDotView.setVisibility(View.GONE);
                    if(newsAnimation!=null){
                        newsAnimation.stop();
                    }
                    newsIcon.setImageResource(R.mipmap.icon_index_news);
                }else{

                    newsDotView.setVisibility(View.VISIBLE);
                    // The drawable is created once and reused, so start and stop always act on the
                    // same instance.
                    if(newsAnimation==null){
                        newsAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.msg_news_animator);
                    }
                    newsIcon.setImageDrawable(newsAnimation);
                    newsAnimation.start();
                }
            }else if(action.equals("com.ft.lhb.user.icon.updata")){
                // The avatar bitmap is shared through MyApplication.userBitmap. The header may not
                // exist yet, so the view is checked first.
                if(headView != null && MyApplication.userBitmap != null){

                    headView.setImageBitmap(MyApplication.userBitmap);
                }
            }
        }
    };

    private void loadHeadImage(){
        String iconUrl = MyApplication.getInstance().getUserInfo().getIconUrl();
        // With no icon URL nothing is loaded, and the view keeps the cached bitmap or the layout
        // default.
        if(!TextUtils.isEmpty(iconUrl)){
            ImageLoader.getInstance().displayImage(iconUrl, headView, new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    if(loadedBitmap != null){
                        // The processed bitmap is cached application-wide, so createHeaderView and
                        // the icon broadcast can show it without reloading.
                        MyApplication.userBitmap = ImageUtils.processBitmap(loadedBitmap);
                        headView.setImageBitmap(MyApplication.userBitmap);
                    }
                }
            });
        }
    }

    @Override
    protected View createHeaderView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_index_head, null);
        headView = (ImageView)view.findViewById(R.id.index_head_view);
        newsDotView = (ImageView) view.findViewById(R.id.index_head_news_txt);
        newsIcon = (ImageView)view.findViewById(R.id.index_head_news);

        // The cached avatar is shown at once, before the loader finishes.
        if(null != MyApplication.userBitmap){
            headView.setImageBitmap(MyApplication.userBitmap);
        }

        view.findViewById(R.id.index_head_news_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity,MessageActivity.class));
            }
        });

        view.findViewById(R.id.index_head_news_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity,SearchActivity.class));
            }
        });

        view.findViewById(R.id.index_head_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登陆和注册
                if(MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
                    JumpUtils.openLogin(activity);
                }else{
                    activity.startActivity(new Intent(activity, MySettingActivity.class));
                }
            }
        });

        loadHeadImage();
        return view;
    }

    @Override
    public void reloadWebView() {
        // This may be called before the view exists or after the web view is gone.
        if(webViewLayout == null || webViewLayout.getWebView() == null){
            return;
        }
        // A reload refreshes the avatar as well as the page.
        loadHeadImage();
        webViewLayout.getWebView().loadUrl("https://app.example/w10/web/index.html");
    }

    public boolean canGoBack() {
        if(webViewLayout != null && webViewLayout.isIdle()){
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ft.lhb.index.unread.news");
        intentFilter.addAction("com.ft.lhb.user.icon.updata");
        // The receiver is registered in onCreate and removed in onDestroy, so it outlives view
        // recreation.
        LocalBroadcastManager.getInstance(activity).registerReceiver(unreadReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until the Index_Guide flag is true, the page gets the newuser parameter. The default is
        // false.
        boolean isGuide = PreferencesUtils.getBoolean("LHDS_PREFS",activity,"Index_Guide",false);
        if(!isGuide){

            webViewLayout.loadUrl("https://app.example/w10/web/index.html?newuser=newuser");
        }else{

            webViewLayout.loadUrl("https://app.example/w10/web/index.html");
        }
    }
}
