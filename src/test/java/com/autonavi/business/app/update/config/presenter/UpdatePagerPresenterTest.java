/*
 * Tests UpdatePagerPresenter on an inflated hint item for three file types: a static image, a
 * Lottie animation and a video. Each test first puts the hint's file in the config folder for MD5.
 * Then initData makes the matching view visible, and play and stop start and halt it.
 */
package com.autonavi.business.app.update.config.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePagerPresenterTest {
    /**
     * The key passed to prepareConfigPath and initData; it picks the folder the hint files are
     * read from.
     */
    private static final String MD5 = "0123456789abcdef";
    private final UpdatePagerPresenter mPresenter = new UpdatePagerPresenter();
    /**
     * Inflated with no parent for each test instance; the tests find the image, Lottie and video
     * views inside it.
     */
    private final View mItem = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.update_hint_item, null);

    /** The hint of the type, its file written where the downloader keeps it; returns its path. */
    private AppUpdateInfo.UpdateHintInfo hint(String type, String fileName) {
        // Only the type and URL are set, and nothing is written or returned except the info; each
        // test writes its file itself under path(fileName).
        AppUpdateInfo.UpdateHintInfo info = new AppUpdateInfo.UpdateHintInfo();
        info.mFileType = type;
        info.mFileUrl = "https://cdn.example/hints/" + fileName;
        return info;
    }

    private String path(String fileName) {
        // The tests write each hint file at this path before calling initData.
        return UpdateHintConfigDownloaderHelper.prepareConfigPath(MD5) + fileName;
    }

    @Test
    public void aStaticHintShowsItsImage() throws Exception {
        try (FileOutputStream out = new FileOutputStream(path("hint.png"))) {
            // An 8 by 8 PNG is enough to give the image view a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mPresenter.initData(mItem, "STATIC", MD5, hint("STATIC", "hint.png"));
        ImageView image = mItem.findViewById(R.id.update_item_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLottieHintIsLoadedAndPlays() throws Exception {
        // a red square of 100 x 100, 60 frames at 30 fps
        Files.copy(getClass().getResourceAsStream("/update/hint.json"), new File(path("hint.json")).toPath());
        AppUpdateInfo.UpdateHintInfo info = hint("LOTTIE", "hint.json");
        mPresenter.initData(mItem, "LOTTIE", MD5, info);
        LottieAnimationView lottie = mItem.findViewById(R.id.update_item_lottie);
        // The animation loads in the background; this polls up to 100 times at 20 ms, idling the
        // main looper each time, until the duration is set.
        for (int i = 0; i < 100 && lottie.getDuration() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, lottie.getVisibility());
        // 60 frames at 30 fps give 2000 ms.
        assertEquals(2000, lottie.getDuration());
        // The item is measured and laid out at 100 by 100 before drawing, so the centre pixel at
        // 50, 50 falls inside the red square.
        mItem.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        mItem.layout(0, 0, 100, 100);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mItem.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(50, 50));
        mPresenter.play(mItem, info);
        assertTrue(lottie.isAnimating());
        mPresenter.stop(mItem, info);
        assertFalse(lottie.isAnimating());
    }

    @Test
    public void aVideoHintPlaysInItsView() throws Exception {
        // No file is written: registering media info for the path, 1000 ms long and prepared with
        // no delay, lets the shadow player prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path("hint.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppUpdateInfo.UpdateHintInfo info = hint("VIDEO", "hint.mp4");
        mPresenter.initData(mItem, "VIDEO", MD5, info);
        TextureVideoView video = mItem.findViewById(R.id.update_item_surface_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        mPresenter.play(mItem, info);
        // Idling runs the queued prepare and start, so the player reports playing.
        shadowOf(getMainLooper()).idle();
        assertTrue(video.mPlayer.isPlaying());
        mPresenter.stop(mItem, info);
        assertFalse(video.mPlayer.isPlaying());
    }
}
