package com.autonavi.business.app.update.config.presenter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.autonavi.business.app.update.AppUpdateInfo;
import com.autonavi.business.app.update.config.downloader.UpdateHintConfigDownloaderHelper;
import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePagerPresenterTest {
    private static final String MD5 = "0123456789abcdef";
    private final UpdatePagerPresenter mPresenter = new UpdatePagerPresenter();
    private final View mItem = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.update_hint_item, null);

    /** The hint of the type, its file written where the downloader keeps it; returns its path. */
    private AppUpdateInfo.UpdateHintInfo hint(String type, String fileName) {
        AppUpdateInfo.UpdateHintInfo info = new AppUpdateInfo.UpdateHintInfo();
        info.mFileType = type;
        info.mFileUrl = "https://cdn.example/hints/" + fileName;
        return info;
    }

    private String path(String fileName) {
        return UpdateHintConfigDownloaderHelper.prepareConfigPath(MD5) + fileName;
    }

    @Test
    public void aStaticHintShowsItsImage() throws Exception {
        try (FileOutputStream out = new FileOutputStream(path("hint.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mPresenter.initData(mItem, "STATIC", MD5, hint("STATIC", "hint.png"));
        ImageView image = mItem.findViewById(R.id.update_item_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void aLottieHintIsLoadedAndPlays() throws Exception {
        Files.write(new File(path("hint.json")).toPath(), "{\"v\":\"5.1.0\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"assets\":[],\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
        AppUpdateInfo.UpdateHintInfo info = hint("LOTTIE", "hint.json");
        mPresenter.initData(mItem, "LOTTIE", MD5, info);
        LottieAnimationView lottie = mItem.findViewById(R.id.update_item_lottie);
        for (int i = 0; i < 100 && lottie.getComposition() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, lottie.getVisibility());
        assertEquals(60, lottie.getComposition().getEndFrame(), 0.1);
        mPresenter.play(mItem, info);
        assertTrue(lottie.isAnimating());
        mPresenter.stop(mItem, info);
        assertFalse(lottie.isAnimating());
    }

    @Test
    public void aVideoHintPlaysInItsView() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path("hint.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppUpdateInfo.UpdateHintInfo info = hint("VIDEO", "hint.mp4");
        mPresenter.initData(mItem, "VIDEO", MD5, info);
        TextureVideoView video = mItem.findViewById(R.id.update_item_surface_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        mPresenter.play(mItem, info);
        shadowOf(getMainLooper()).idle();
        assertTrue(video.mPlayer.isPlaying());
        mPresenter.stop(mItem, info);
        assertFalse(video.mPlayer.isPlaying());
    }
}
