package com.soltalio.balloonbreaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as the README runs it: GameActivity under Robolectric at 800x480, its own timer
 * ticking for two seconds, then what the view draws is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        // Two seconds of real time. Idling once a period lets the view's own timer tick.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(GameView.period);
        }
        Bitmap screen = Host.screen(view);
        // FileOutputStream fails if the target folder does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
        view.stopGame();
    }
}
