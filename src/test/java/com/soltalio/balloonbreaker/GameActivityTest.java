/*
 * Drives the whole game through GameActivity under Robolectric at 800x480. Host launches the
 * activity and sends taps and back keys, and Host.tick calls the view's timer callback directly,
 * so each test picks exactly how many frames pass. Private state is read by reflection, and what
 * the screen shows is checked by counting pixels of a resource colour inside a rectangle of a
 * rendered bitmap. Each test calls stopGame at the end, except the one that closes the game with
 * back.
 */
package com.soltalio.balloonbreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game as a player meets it, run through GameActivity at 800x480. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Tap targets in the 800x480 view: BOTTOM is the y of the bottom row, and the others are the x
     * of its HELP, SOUND and PLAY buttons. If the layout moves, the taps miss.
     */
    private static final float BOTTOM = 465, HELP = 30, SOUND = 400, PLAY = 770;

    @Test
    public void startShowsPleaseWaitThenTheIntro() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        assertEquals(800, view.getWidth());
        assertEquals(480, view.getHeight());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(view.getResources().getString(R.string.please_wait), shadowOf(dialog).getMessage().toString());
        // The dialog exists but is already closed, because Host.launch idles the looper until it
        // is.
        assertFalse(dialog.isShowing());
        int text = color(view, R.color.colorText);
        Bitmap screen = Host.screen(view);
        // A count above zero only proves that some pixel of the text colour is drawn in that
        // region, not which words are drawn.
        assertTrue("title", Host.count(screen, text, 100, 60, 700, 300) > 0);
        assertTrue("HELP", Host.count(screen, text, 0, 400, 200, 480) > 0);
        assertTrue("PLAY", Host.count(screen, text, 600, 400, 800, 480) > 0);
        view.stopGame();
    }

    @Test
    public void soundButtonTogglesSoundAndTheChoiceIsReadBack() {
        GameView first = Host.view(Host.launch());
        // Turning sound on must start both wind players and play the pop sound once for the tap.
        Host.tap(first, SOUND, BOTTOM);
        assertTrue(first.getSound());
        assertEquals(State.STARTED, wind(first, "mWindLeft"));
        assertEquals(State.STARTED, wind(first, "mWindRight"));
        assertTrue(pool(first).wasResourcePlayed(R.raw.pop));
        first.stopGame();

        // The second launch reports sound on without any tap, so the choice outlives the first
        // activity. A tap then turns it off and pauses, rather than stops, both wind players.
        GameView second = Host.view(Host.launch());
        assertTrue(second.getSound());
        assertEquals(State.STARTED, wind(second, "mWindLeft"));
        Host.tap(second, SOUND, BOTTOM);
        assertFalse(second.getSound());
        assertEquals(State.PAUSED, wind(second, "mWindLeft"));
        assertEquals(State.PAUSED, wind(second, "mWindRight"));
        second.stopGame();
    }

    @Test
    public void helpShowsScrollsAndBackReturnsToTheIntro() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        int text = color(view, R.color.colorText);
        Host.tap(view, HELP, BOTTOM);
        Object help = Host.condition(view);
        assertTrue(help instanceof HelpCondition);
        // The help text arrives after the tap, so the looper is idled until mHelpText is set
        // before pixels are counted.
        Host.idleUntil(() -> Host.field(help, "mHelpText") != null);
        assertTrue("help text at the top", Host.count(Host.screen(view), text, 0, 0, 800, 50) > 0);

        // A drag of 100 pixels upward over three frames, a release, then 400 frames for the motion
        // to run out. After that mSpeed must be about zero and mTop must not pass mMinY.
        Host.touch(view, MotionEvent.ACTION_DOWN, 400, 400);
        Host.touch(view, MotionEvent.ACTION_MOVE, 400, 300);
        Host.tick(view, 3);
        Host.touch(view, MotionEvent.ACTION_UP, 400, 300);
        Host.tick(view, 400);
        float top = (Float) Host.field(help, "mTop");
        assertTrue("scrolled up", top < (Float) Host.field(help, "mLeft"));
        assertTrue("inside its bounds", top >= (Float) Host.field(help, "mMinY"));
        assertEquals(0f, (Float) Host.field(help, "mSpeed"), 0.01f);

        backReturnsToTheIntro(controller);
        // After going back, no text-coloured pixel may remain in the top 50 rows, where the help
        // text was.
        assertEquals(0, Host.count(Host.screen(view), text, 0, 0, 800, 50));
        view.stopGame();
    }

    @Test
    public void playScoresTapsHalvesTimeOnSwinesChargesEscapesAndEnds() {
        GameView view = Host.view(Host.launch());
        // Sound is turned on first, because the pop and oink checks below count plays on the sound
        // pool.
        Host.tap(view, SOUND, BOTTOM);
        Host.tap(view, PLAY, BOTTOM);
        Object play = Host.condition(view);
        assertTrue(play instanceof PlayCondition);
        // The clock starts at 60, and 20 frames take one off it.
        assertEquals(60, Host.field(play, "mTime"));
        Host.tick(view, 20);
        assertEquals(59, Host.field(play, "mTime"));

        ShadowSoundPool pool = pool(view);
        // alone picks a balloon no other balloon covers at its position, so the tap hits exactly
        // one and must score exactly one point and one pop.
        Object balloon = alone(view, play, false);
        int score = (Integer) Host.field(play, "mScore");
        int pops = pool.getResourcePlaybacks(R.raw.pop).size();
        Host.tap(view, (Float) Host.field(balloon, "x"), (Float) Host.field(balloon, "y"));
        assertEquals(score + 1, Host.field(play, "mScore"));
        assertEquals(pops + 1, pool.getResourcePlaybacks(R.raw.pop).size());

        Object swine = alone(view, play, true);
        score = (Integer) Host.field(play, "mScore");
        int time = (Integer) Host.field(play, "mTime");
        Host.tap(view, (Float) Host.field(swine, "x"), (Float) Host.field(swine, "y"));
        // A swine halves the time with integer division (59 becomes 29, 58 becomes 29) and leaves
        // the score unchanged.
        assertEquals(time / 2, Host.field(play, "mTime"));
        assertEquals(score, Host.field(play, "mScore"));
        assertTrue(pool.wasResourcePlayed(R.raw.oink_fall));

        int escaped = 0;
        // Each frame, note the x of every rising, non-swine balloon. After the tick, one that went
        // inactive or moved right has escaped. Because the loop stops at the first frame with an
        // escape, escaped holds only that frame's count, and the score must drop by two for each:
        // two escapes from 10 gives 6.
        for (int i = 0; escaped == 0 && i < 400; i++) {
            Map<Object, Float> flying = new HashMap<>();
            for (Object b : balloons(play))
                if ((Boolean) Host.field(b, "active") && !(Boolean) Host.field(b, "falling") && !isSwine(play, b))
                    flying.put(b, (Float) Host.field(b, "x"));
            score = (Integer) Host.field(play, "mScore");
            Host.tick(view, 1);
            // An escaped balloon is inactive, or already launched again from the right.
            for (Map.Entry<Object, Float> b : flying.entrySet())
                if (!(Boolean) Host.field(b.getKey(), "active") || (Float) Host.field(b.getKey(), "x") > b.getValue())
                    escaped++;
            assertEquals(score - 2 * escaped, Host.field(play, "mScore"));
        }
        assertTrue("a balloon escaped", escaped > 0);

        // The game must not be over while any time remains. Once the time reaches zero, every
        // balloon still active is either a swine or falling.
        while ((Integer) Host.field(play, "mTime") > 0) {
            assertFalse((Boolean) Host.field(play, "mGameOver"));
            Host.tick(view, 1);
        }
        assertTrue((Boolean) Host.field(play, "mGameOver"));
        for (Object b : balloons(play))
            if ((Boolean) Host.field(b, "active"))
                assertTrue("balloons drop", isSwine(play, b) || (Boolean) Host.field(b, "falling"));
        // The finish screen follows within 400 frames.
        for (int i = 0; Host.condition(view) == play && i < 400; i++)
            Host.tick(view, 1);
        assertTrue(Host.condition(view) instanceof FinishCondition);
        view.stopGame();
    }

    @Test
    public void backDuringPlayReturnsToTheIntro() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        Host.tap(view, PLAY, BOTTOM);
        Object play = Host.condition(view);
        Host.tick(view, 30);
        assertFalse(balloons(play).isEmpty());
        backReturnsToTheIntro(controller);
        // Going back from play empties the balloon list.
        assertTrue(balloons(play).isEmpty());
        view.stopGame();
    }

    @Test
    public void gameOverSavesANewRecordAndReturnsToTheIntro() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        int accent = color(view, R.color.colorAccent);
        // gameOver is called directly, with no play. The finish screen loads its bitmap
        // afterwards, so the test waits for it before checking the saved record and the
        // accent-coloured pixels that mark a new record.
        view.gameOver(5);
        Object finish = Host.condition(view);
        Host.idleUntil(() -> Host.field(finish, "mBitmap") != null);
        assertEquals(5, view.getHighScore());
        assertTrue("new record in colorAccent", Host.count(Host.screen(view), accent, 0, 0, 800, 480) > 0);
        // The game's own timer may have ticked while the loader was awaited.
        Host.tick(view, 139 - (Integer) Host.field(finish, "mTick"));
        assertTrue(Host.condition(view) instanceof FinishCondition);
        Host.tick(view, 1);
        assertTrue(Host.condition(view) instanceof IntroCondition);
        view.stopGame();

        controller = Host.launch();
        view = Host.view(controller);
        // A fresh launch reads the record 5 back. A lower score of 2 leaves it at 5 and draws no
        // accent pixels.
        assertEquals(5, view.getHighScore());
        view.gameOver(2);
        Object lower = Host.condition(view);
        Host.idleUntil(() -> Host.field(lower, "mBitmap") != null);
        assertEquals(5, view.getHighScore());
        assertEquals(0, Host.count(Host.screen(view), accent, 0, 0, 800, 480));
        backReturnsToTheIntro(controller);
        view.stopGame();
    }

    @Test
    public void backOnTheIntroClosesTheGame() {
        ActivityController<GameActivity> controller = Host.launch();
        GameView view = Host.view(controller);
        Host.tap(view, SOUND, BOTTOM);
        // Back on the intro finishes the activity, clears the timer field and ends both wind
        // players.
        Host.back(controller.get());
        assertTrue(controller.get().isFinishing());
        assertNull(Host.field(view, "mTimer"));
        assertEquals(State.END, wind(view, "mWindLeft"));
        assertEquals(State.END, wind(view, "mWindRight"));
    }

    /**
     * Back from any screen other than the intro must return to the intro without finishing the
     * activity.
     */
    private static void backReturnsToTheIntro(ActivityController<GameActivity> controller) {
        Host.back(controller.get());
        assertFalse(controller.get().isFinishing());
        assertTrue(Host.condition(Host.view(controller)) instanceof IntroCondition);
    }

    private static int color(GameView view, int id) {
        return view.getResources().getColor(id, null);
    }

    private static State wind(GameView view, String name) {
        return shadowOf((MediaPlayer) Host.field(view, name)).getState();
    }

    private static ShadowSoundPool pool(GameView view) {
        return shadowOf((SoundPool) Host.field(view, "mSoundPool"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> balloons(Object play) {
        // The play condition holds a Balloons object, and that object holds the list under the
        // same field name.
        return (List<Object>) Host.field(Host.field(play, "mBalloons"), "mBalloons");
    }

    private static boolean isSwine(Object play, Object balloon) {
        // A swine is a balloon whose color equals the Balloons object's mSwine value.
        return Host.field(balloon, "color").equals(Host.field(Host.field(play, "mBalloons"), "mSwine"));
    }

    /** Ticks until a balloon (or a swine) flies on screen with no other balloon at its centre. */
    private static Object alone(GameView view, Object play, boolean swine) {
        // This waits up to 2000 frames. Candidates must lie within x 100 to 700 and y 100 to 380,
        // so the tap lands well inside the screen and above the button row at 465. A hit count of
        // one means only the candidate's own rect contains that point.
        for (int i = 0; i < 2000; i++) {
            Host.tick(view, 1);
            for (Object b : balloons(play)) {
                float x = (Float) Host.field(b, "x"), y = (Float) Host.field(b, "y");
                if (!(Boolean) Host.field(b, "active") || (Boolean) Host.field(b, "falling")
                        || isSwine(play, b) != swine || x < 100 || x > 700 || y < 100 || y > 380)
                    continue;
                int hits = 0;
                for (Object other : balloons(play))
                    if ((Boolean) Host.field(other, "active") && rect(other).contains(x, y))
                        hits++;
                if (hits == 1)
                    return b;
            }
        }
        throw new AssertionError("no balloon flew alone");
    }

    private static android.graphics.RectF rect(Object balloon) {
        try {
            // rect is a private method of the balloon class, so it is called by reflection.
            java.lang.reflect.Method rect = balloon.getClass().getDeclaredMethod("rect");
            rect.setAccessible(true);
            return (android.graphics.RectF) rect.invoke(balloon);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
