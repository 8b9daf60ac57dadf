package com.solvodex.pusoydosai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvodex.pusoydosai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is the Android host: it launches MainActivity
 * as the launcher does and saves what its window shows to target/main-menu.png. The README's start
 * command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The host's part: Robolectric's MediaPlayer plays a raw resource only once it knows its length. */
    public static void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void start() throws Exception {
        registerMedia();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = menu.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main menu is in target/main-menu.png");
    }
}
