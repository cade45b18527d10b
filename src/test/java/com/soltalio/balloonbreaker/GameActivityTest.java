package com.soltalio.balloonbreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's jobs, each run through GameActivity as a player meets it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startShowsPleaseWaitThenTheIntro() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        assertEquals(800, view.getWidth());
        assertEquals(480, view.getHeight());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(view.getResources().getString(R.string.please_wait), shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        int text = view.getResources().getColor(R.color.colorText, null);
        Bitmap screen = Host.screen(view);
        assertTrue("title", Host.count(screen, text, 100, 60, 700, 300) > 0);
        assertTrue("HELP", Host.count(screen, text, 0, 400, 200, 480) > 0);
        assertTrue("PLAY", Host.count(screen, text, 600, 400, 800, 480) > 0);
        view.stopGame();
    }
}
