package com.soltalio.balloonbreaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The host's part, as Android would play it: media the players can open, a looper, taps. */
final class Host {
    private Host() {}

    /** Starts GameActivity and waits until its Loader is done and the please-wait dialog closed. */
    static ActivityController<GameActivity> launch() {
        // Every data source reports 30000 ms and no preparation delay. Without this,
        // ShadowMediaPlayer fails sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog was shown, this never holds and times out after ten seconds.
        idleUntil(() -> dialog != null && !dialog.isShowing());
        return controller;
    }

    static GameView view(ActivityController<GameActivity> controller) {
        return controller.get().findViewById(R.id.gameView);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) {
        // Wall-clock time. The 5 ms sleeps let the loader's background thread run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    static Bitmap screen(View view) {
        // ARGB_8888, so getPixel returns colour ints that compare equal to resource colours.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Counts the pixels of the given colour in a rectangle of the bitmap. */
    static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int count = 0;
        // right and bottom are exclusive.
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (bitmap.getPixel(x, y) == color)
                    count++;
        return count;
    }

    /** Reads a private field of the game's, where no accessor shows the state a test checks. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only the object's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object condition(GameView view) {
        return field(view, "mCondition");
    }

    static void tick(GameView view, int ticks) {
        for (int i = 0; i < ticks; i++)
            view.onTimeTick(null, GameView.period);
    }

    /** Presses and releases the back key, as the device hands it to the activity. */
    static void back(Activity activity) {
        // Activity acts on back only at key up after a tracked key down, so both are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, and there is no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
