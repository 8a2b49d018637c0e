/*
 * Shows one update-hint asset (still image, GIF, Lottie animation or video) inside a shared parent
 * view and drives its playback. initData resolves the local file from the update config directory
 * keyed by apkMD5, makes the matching child view visible and loads the file into it. play and stop
 * later find that same child by its id and start or pause it. Because play and stop reach the
 * content only through those views, initData must run first on the same parent.
 */
package com.autonavi.business.app.update.config.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.autonavi.business.app.update.AppUpdateInfo;
import com.autonavi.business.app.update.config.downloader.UpdateHintConfigDownloaderHelper;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.utils.os.ThreadPool;
import com.autonavi.utils.os.UiExecutor;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UpdatePagerPresenter {
    private static final String TAG = "UpdatePagerPresenter";

    /**
     * 初始化数据
     *
     * @param parent         根View
     * @param fileType       文件类型
     * @param apkMD5         用于定位更新配置目录
     * @param updateHintInfo 更新信息
     */
    public void initData(View parent, final String fileType, final String apkMD5, AppUpdateInfo.UpdateHintInfo updateHintInfo) {
        // The path joins the config directory derived from apkMD5 with the file named by
        // updateHintInfo; apkMD5 is also passed on for Lottie so its images are read from the
        // matching directory.
        String filePath = UpdateHintConfigDownloaderHelper.getNativeFilePath(UpdateHintConfigDownloaderHelper.prepareConfigPath(apkMD5), updateHintInfo);
        UpdateHintConfigDownloaderHelper.log(TAG, "load native file:" + filePath);
        // fileType alone chooses the child view; an unknown value only logs
        // updateHintInfo.mFileType and leaves every child as it was.
        switch (fileType) {
            case "STATIC":
                initStatic(parent, filePath);
                break;
            case "GIF":
                initGif(parent, filePath);
                break;
            case "LOTTIE":
                initLottie(parent, apkMD5, filePath);
                break;
            case "VIDEO":
                initVideo(parent, filePath);
                break;
            default:
                UpdateHintConfigDownloaderHelper.log(TAG, "invalid file type:" + updateHintInfo.mFileType);
                break;
        }
    }

    private void initStatic(View parent, String item) {
        ImageView imageView = parent.findViewById(R.id.update_item_iv);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageURI(Uri.parse(item));
    }

    private void initGif(View parent, String item) {
        GifImageView gifImageView = parent.findViewById(R.id.update_item_gif);
        gifImageView.setVisibility(View.VISIBLE);
        try {
            GifDrawable gifDrawable = new GifDrawable(item);
            // The drawable begins animating when created, so it is stopped at once and the GIF
            // stays still until play starts it. An IOException leaves the view visible but without
            // a drawable, which play and stop then skip.
            gifDrawable.stop();
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initLottie(final View parent, final String apkMD5, final String item) {
        final LottieAnimationView lottieAnimationView = parent.findViewById(R.id.update_item_lottie);
        lottieAnimationView.setVisibility(View.VISIBLE);
        // Looping is set before any composition arrives, so the animation repeats once play is
        // called.
        lottieAnimationView.loop(true);
        // 在后台线程解析Lottie文件，结果回到主线程设置
        ThreadPool.defaultPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is read and parsed here, off the main thread; a JSONException
                    // is only printed and no composition is set, but the image delegate below is
                    // still installed.
                    JSONObject jsonObject = new JSONObject(FileUtil.readData(item));
                    LottieComposition.Factory.fromJson(parent.getResources(), jsonObject, new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(@Nullable LottieComposition composition) {
                            // The view is only touched on the main thread, so a loaded composition
                            // is handed back through UiExecutor; a null composition leaves the
                            // view empty.
                            if (composition != null) {
                                UiExecutor.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lottieAnimationView.setComposition(composition);
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UiExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // The delegate resolves each image asset named inside the animation
                        // against the Lottie image directory for this apkMD5.
                        final String lottiePath = UpdateHintConfigDownloaderHelper.getLottieImagePath(apkMD5);
                        lottieAnimationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(LottieImageAsset asset) {
                                // No separator is added between lottiePath and the file name, so
                                // the directory path must already end with one. decodeFile
                                // returns null if the file is missing or cannot be decoded.
                                String path = lottiePath + asset.getFileName();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inScaled = true;
                                // Records each decoded bitmap as drawn for the default 160 dpi
                                // density.
                                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                                return BitmapFactory.decodeFile(path, options);
                            }
                        });
                    }
                });
            }
        });
    }

    private void initVideo(View parent, String item) {
        TextureVideoView textureVideoView = parent.findViewById(R.id.update_item_surface_view);
        textureVideoView.setVisibility(View.VISIBLE);
        try {
            // Any exception from setting the path or the listener is printed and leaves the view
            // visible without video.
            textureVideoView.setVideoPath(item);
            textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (null != mp) {
                        // Restarting the player on completion makes the video repeat until stop
                        // pauses it.
                        mp.start(); // 循环播放
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts whatever initData loaded, chosen by item.mFileType; STATIC and unknown types need no
     * action.
     */
    public void play(View parent, AppUpdateInfo.UpdateHintInfo item) {
        switch (item.mFileType) {
            case "GIF": // GIF可以播放
                GifImageView gifImageView = parent.findViewById(R.id.update_item_gif);
                // The cast relies on the GIF view holding a GifDrawable; the drawable is null when
                // initGif failed, and that case is skipped.
                GifDrawable drawable = (GifDrawable) gifImageView.getDrawable();
                if (drawable != null) {
                    // 设置循环播放次数
                    drawable.setLoopCount(8191);
                    drawable.start();
                }
                break;
            case "LOTTIE":
                LottieAnimationView lottieAnimationView = parent.findViewById(R.id.update_item_lottie);
                lottieAnimationView.playAnimation();
                break;
            case "VIDEO":
                TextureVideoView textureVideoView = parent.findViewById(R.id.update_item_surface_view);
                textureVideoView.start();
                break;
            case "STATIC":
                break;
            default:
                break;
        }
    }

    /**
     * Pauses rather than releases: the loaded content stays in each view so a later play can start
     * it again.
     */
    public void stop(View parent, AppUpdateInfo.UpdateHintInfo item) {
        switch (item.mFileType) {
            case "GIF":
                GifImageView gifImageView = parent.findViewById(R.id.update_item_gif);
                GifDrawable drawable = (GifDrawable) gifImageView.getDrawable();
                if (drawable != null) {
                    drawable.stop();
                }
                break;
            case "LOTTIE":
                LottieAnimationView lottieAnimationView = parent.findViewById(R.id.update_item_lottie);
                lottieAnimationView.pauseAnimation();
                break;
            case "VIDEO":
                try {
                    TextureVideoView textureVideoView = parent.findViewById(R.id.update_item_surface_view);
                    // Exceptions from pausing the video are printed and swallowed, so stop does
                    // not throw for this type.
                    textureVideoView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "STATIC":
                break;
            default:
                break;
        }
    }
}
