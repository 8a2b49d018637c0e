/*
 * Shows a single splash ad inside a host FrameLayout and hands control back to the app through the
 * completion listener. The constructor picks image or video from the result's adType. showSplashAd
 * then inflates the matching layout, sizes the media, styles the title, background and button from
 * the first ad item, and wires the skip and action buttons. Image ads count down once a second
 * through the Handler, and getCount calls startApp when the count reaches zero. Video ads end on
 * playback completion or error. Skip, countdown end, the action button and video end all finish
 * through mAdSplashListener.startApp.
 */
package com.autonavi.business.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.foundation.utils.ImageUtil;
import com.autonavi.minimap.ajx3.util.ImmersiveStatusBarUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.device.DimenUtil;

import org.json.JSONObject;

import unnamed.ScreenUtil;

public class AdSingleSplashManager {

    private static final int AFP_LIMIT_VIDEO_STANDARD_WIDTH = 750;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MAX_WIDTH = 760;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MIN_WIDTH = 740;

    private static final int AFP_LIMIT_VIDEO_STANDARD_HEIGHT = 1334;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MAX_HEIGHT = 1344;
    private static final int AFP_LIMIT_VIDEO_STANDARD_MIN_HEIGHT = 1324;

    private static final int AFP_LIMIT_VIDEO_MAX_DISPLAY_TIME = 7500;

    private Activity mActivity;
    private AdResult mAdResult;

    private int mCountdownIndex;

    private ImageView mSplashImageView;
    private AdSplashVideoView mSplashVideoView;
    private FrameLayout splashLayout;
    private SplashType mSplashType;

    private AdManager.AdSplashCompleteListener mAdSplashListener;
    private CountDownTimer mTimer;
    private TextView mSkipTextView;
    /**
     * Seconds left in the image countdown. It is reset from displayTime in showSplashAd and
     * decremented only by getCount.
     */
    private int count = 3;
    private boolean mHasSetFullScreen = false;
    /**
     * Set on the first press of the action button so that later presses do nothing. onLinkBtnClick
     * clears it again when no page context is available.
     */
    private boolean mIsButtonClicked = false;

    enum SplashType {
        IMAGE, VIDEO
    }

    /**
     * Maps adType 1 to IMAGE and 2 to VIDEO. Any other value leaves mSplashType null, and the
     * switch in showSplashAd then throws a NullPointerException through its throws clause.
     */
    public AdSingleSplashManager(Activity activity, FrameLayout view, AdResult result,
                                 AdManager.AdSplashCompleteListener listener) {
        mActivity = activity;
        mAdSplashListener = listener;
        mAdResult = result;
        splashLayout = view;
        if (result.adType == 1) {
            mSplashType = SplashType.IMAGE;
        } else if (result.adType == 2) {
            mSplashType = SplashType.VIDEO;
        }
    }


    /**
     * Must run on the UI thread after construction, because it adds views to splashLayout and
     * finds children by id across the whole layout. Only the first element of adItemList is used,
     * and an empty list makes get(0) throw. A color string that Color.parseColor rejects throws
     * IllegalArgumentException out of this method.
     */
    public void showSplashAd() throws Exception {
        AdItem adItem = mAdResult.adItemList.get(0);
        int mTime;
        switch (mSplashType) {
            case IMAGE:
                View imageView = mActivity.getLayoutInflater().inflate(R.layout.ad_single_image_splash, null);
                splashLayout.addView(imageView);
                mSplashImageView = splashLayout.findViewById(R.id.ad_imageView);
                // The image is decoded straight from the cached file path that AdUtil.shouldShowAd
                // filled in.
                mSplashImageView.setImageDrawable(new BitmapDrawable(mActivity.getResources(), adItem.resFilePath));
                int screenWidth = ScreenUtil.getScreenWidth(mActivity);
                ViewGroup.LayoutParams params = mSplashImageView.getLayoutParams();
                // The image fills the screen width and its height follows the image's aspect
                // ratio, capped at five widths; on a 1080 px screen the cap is 5400 px.
                params.width = screenWidth;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mSplashImageView.setLayoutParams(params);
                mSplashImageView.setMaxWidth(screenWidth);
                mSplashImageView.setMaxHeight(screenWidth * 5);
                splashLayout.setVisibility(View.VISIBLE);
                // A displayTime of zero or less falls back to a three second countdown.
                mTime = mAdResult.displayTime > 0 ? mAdResult.displayTime : 3;
                mSkipTextView = splashLayout.findViewById(R.id.ad_time);
                // Must follow the lookup of mSkipTextView, because updateBackground recolors that
                // view.
                updateBackground(0);
                break;

            case VIDEO:
                View view = mActivity.getLayoutInflater().inflate(R.layout.ad_movie_splash, null);
                splashLayout.addView(view);
                initVideoView(adItem);
                splashLayout.setVisibility(View.VISIBLE);
                mSkipTextView = splashLayout.findViewById(R.id.ad_time);
                // 视频不倒计时
            default:
                // VIDEO reaches this through fall-through, so a video never starts the countdown;
                // an mTime of 0 selects the plain skip label further down.
                mTime = 0;
                break;
        }
        if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
            // 顶部留出状态栏高度
            int statusBarHeight = ImmersiveStatusBarUtil.getStatusBarHeight(splashLayout.getContext());
            // Pads the status container by the status bar height so that content is not drawn
            // under the bar in immersive mode.
            splashLayout.findViewById(R.id.status_layout).setPadding(0, statusBarHeight, 0, 0);
        }

        // 文案
        TextView title = splashLayout.findViewById(R.id.ad_title);
        if (!TextUtils.isEmpty(adItem.titleStr)) {
            title.setText(adItem.titleStr);
            if (!TextUtils.isEmpty(adItem.titleColor)) {
                title.setTextColor(Color.parseColor(adItem.titleColor));
            }
        }

        // 背景
        View root = splashLayout.findViewById(R.id.ad_root_layout);
        // A background color wins over a background picture; with neither, the layout's own
        // background stays.
        if (!TextUtils.isEmpty(adItem.bgColor)) {
            root.setBackground(new ColorDrawable(Color.parseColor(adItem.bgColor)));
        } else {
            if (!TextUtils.isEmpty(adItem.bgPicFilePath)) {
                root.setBackground(new BitmapDrawable(mActivity.getResources(), adItem.bgPicFilePath));
            }
        }

        // button
        Button startBtn = splashLayout.findViewById(R.id.ad_btn_start);
        if (!TextUtils.isEmpty(adItem.buttonStr)) {
            startBtn.setText(adItem.buttonStr);
        }
        if (!TextUtils.isEmpty(adItem.btnTextColor)) {
            startBtn.setTextColor(Color.parseColor(adItem.btnTextColor));
        }
        // A solid button color becomes normal and pressed round-rect drawables merged into a
        // pressed-state selector. A picture is used only when no color is given.
        if (!TextUtils.isEmpty(adItem.btnBgColor)) {
            int btnBgColor = Color.parseColor(adItem.btnBgColor);
            Drawable drawableNormal = ImageUtil.createRoundRectDrawable(btnBgColor, 255);
            Drawable drawablePressed = ImageUtil.createRoundRectDrawable(btnBgColor, 225);
            Drawable stateListDrawable = ImageUtil
                    .generatePressedSelector(drawablePressed, drawableNormal);
            startBtn.setBackground(stateListDrawable);
        } else if (!TextUtils.isEmpty(adItem.btnBgPicFilePath)) {
            startBtn.setBackground(new BitmapDrawable(mActivity.getResources(), adItem.btnBgPicFilePath));
        }
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag blocks double taps. With a link the web page opens; without one the app
                // starts directly.
                if (!mIsButtonClicked) {
                    mIsButtonClicked = true;
                    if (!TextUtils.isEmpty(adItem.adLink)) {
                        onLinkBtnClick(adItem.adLink);
                    } else {
                        startApp();
                    }
                }
            }
        });

        // skip
        if (mTime > 0) {
            // count follows the same rule as mTime, so for a displayTime of 0 the label first
            // reads 3s. The ticks then show 2s, 1s and 0s, and the last tick starts the app.
            count = mAdResult.displayTime > 0 ? mAdResult.displayTime : 3;
            mSkipTextView.setText(count + "s跳过");
            // The first tick comes one second later. Each tick decrements count and, above zero,
            // schedules the next one.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            mSkipTextView.setText("跳过");
        }
        splashLayout.findViewById(R.id.ad_btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any timer and the pending Handler tick before leaving, so no later tick
                // can call startApp a second time.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                handler.removeMessages(0);
                // The ad id is logged, and a failed put is ignored so that logging cannot block
                // the skip.
                JSONObject js = new JSONObject();
                try {
                    js.put("id", mAdResult.adId);
                } catch (Exception e) {
                }
                // The event group and event name depend on whether RemotePackageConfig reports
                // type 1.
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_close", js);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "close_eventopenapppage", js);
                }
                startApp();
            }
        });
    }

    /**
     * Pre-decrements count and starts the app when it reaches zero; from 1 it calls startApp and
     * then returns 0.
     */
    private int getCount() {
        if (--count == 0) {
            startApp();
        }
        return count;
    }

    /**
     * Sizes the video box, registers the playback listeners and starts playback from the cached
     * file. The listeners are set before setVideoPath and start.
     */
    private void initVideoView(AdItem item) {
        mSplashVideoView = splashLayout.findViewById(R.id.ad_videoView);
        ViewGroup.LayoutParams params = mSplashVideoView.getLayoutParams();
        // 左右两侧边距
        int pad = DimenUtil.dp2px(mActivity, 17 + 14) * 2;
        int maxWidth = ScreenUtil.getScreenWidth(mActivity) - pad;
        int maxHeight = maxWidth * 3 / 4;
        params.width = maxWidth;
        params.height = maxHeight;
        // 设置显示
        mSplashVideoView.setLayoutParams(params);
        mSplashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The info and completion listeners are attached to the player only once it is
                // prepared.
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                if (mSplashVideoView != null) {
                                    // On the first rendered frame, the view is told playback is
                                    // visible and the window background is replaced by black
                                    // behind it.
                                    mSplashVideoView.setSplashVideoStatue(true);
                                    mActivity.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
                                    mActivity.getWindow().setBackgroundDrawable(null);
                                }
                                break;
                        }
                        return true;
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startApp();
                    }
                });
            }
        });
        mSplashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error ends the splash the same way completion does; returning true
                // marks the error as handled.
                startApp();
                return true;
            }
        });
        mSplashVideoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back pauses playback but returns false, so the event still reaches other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && mSplashVideoView != null) {
                    mSplashVideoView.pause();
                }
                return false;
            }
        });
        mSplashVideoView.invalidate();
        mSplashVideoView.setVideoPath(item.resFilePath);
        mSplashVideoView.start();
        // Focus is requested so that the key listener above can receive the back key.
        mSplashVideoView.requestFocus();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this manager. Message 0 is the one-second tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // getCount runs before the text is built, so the label shows the already
                    // decremented value and may already have triggered startApp.
                    mSkipTextView.setText(getCount() + "s跳过");
                    // Reschedules until the count reaches zero, where getCount started the app.
                    if (count > 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Reads only the item at index, and acts only when that item has a bgColor and the device
     * supports immersive mode. It then picks the skip label color and the status bar mode to
     * contrast with that color.
     */
    private void updateBackground(int index) {
        AdItem adItem = mAdResult.adItemList.get(index);
        if (!TextUtils.isEmpty(adItem.bgColor)) {
            int bgColor = Color.parseColor(adItem.bgColor);
            if (ImmersiveStatusBarUtil.isDeviceSupportImmersive()) {
                if (isLightColor(bgColor)) {
                    // Light backgrounds get a half-transparent dark label and a light-mode status
                    // bar, dark backgrounds the reverse, both with a transparent status bar color.
                    mSkipTextView.setTextColor(Color.parseColor("#80000000"));
                    ImmersiveStatusBarUtil.setStatusBarLightMode(mActivity, Color.parseColor("#00000000"));
                } else {
                    mSkipTextView.setTextColor(Color.parseColor("#80ffffff"));
                    ImmersiveStatusBarUtil.setStatusBarDarkMode(mActivity, Color.parseColor("#00000000"));
                }
            }
        }
    }

    /**
     * Uses the weighted luma 0.299 R + 0.587 G + 0.114 B, scaled to 0..1 and inverted. White gives
     * a darkness of 0 and counts as light; pure red gives 0.701 and counts as dark; exactly 0.5
     * counts as dark.
     */
    public boolean isLightColor(int color) {

        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        if (darkness < 0.5) {

            return true; // It's a light color
        }

        return false; // It's a dark color

    }

    /**
     * Opens the link in a WebViewPage through the current page context and logs the click. The
     * finally block hands over to the listener only when the page started or an exception left the
     * flag set.
     */
    private void onLinkBtnClick(String url) {
        try {
            WebViewPageConfig h5Config = new WebViewPageConfig(url);
            IPageContext currentPage = AMapPageUtil.getPageContext();
            PageBundle pageBundle = new PageBundle();
            pageBundle.putObject("h5_config", h5Config);
            if (currentPage != null) {
                currentPage.startPage(WebViewPage.class, pageBundle);
                JSONObject js = new JSONObject();
                try {
                    js.put("id", mAdResult.adId);
                } catch (Exception e) {

                }
                if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
                    Ajx3ActionLogUtil.actionEventOnline("dri-eventopenapppage", "eventopenapppage_click", js);
                } else {
                    Ajx3ActionLogUtil.actionEventOnline("openapppage", "click_eventopenapppage", js);
                }
            } else {
                // Without a page context nothing opens, so the flag is cleared to allow another
                // tap, and finally then skips startApp.
                mIsButtonClicked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mIsButtonClicked) {
                mAdSplashListener.startApp();
            }
        }
    }

    /**
     * The single exit that every splash end path uses.
     */
    private void startApp() {
        mAdSplashListener.startApp();
    }
}
