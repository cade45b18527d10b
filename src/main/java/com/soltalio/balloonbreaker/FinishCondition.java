/*
 * Shows the game-over screen. onEnter() takes the final score, and LoaderInfo records the old high
 * score, saving the new one if it is beaten. An AsyncTask then renders the text into a full-screen
 * bitmap off the UI thread. onPostExecute publishes the bitmap and restarts the tick count, and
 * onPaint draws it once it exists. After 140 ticks, onTick calls canClose, which clears the
 * bitmap, starts the intro, and returns false.
 */
package com.soltalio.balloonbreaker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;

class FinishCondition implements GameView.Condition {

    private float mWidth, mHeight;
    private Bitmap mBitmap;
    private int mTick;

    private class LoaderInfo {
        Letters letters;
        Resources resources;
        int score, highScore;
        /**
         * The old high score is kept for display before the new record is saved, so the screen can
         * mark a new record in the accent colour.
         */
        LoaderInfo(final GameView game, final int Score) {
            letters = game.getLetters();
            resources = game.getResources();
            score = Score;
            highScore = game.getHighScore();
            if(score > highScore)
                game.setHighScore(score);
        }
    }

    private class Loader extends AsyncTask<LoaderInfo, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Clears any previous screen, so nothing stale is painted while the new one renders.
            mBitmap = null;
        }

        @Override
        protected Bitmap doInBackground(final LoaderInfo... params) {
            Letters letters = params[0].letters;
            Resources res = params[0].resources;
            int score = params[0].score, highScore = params[0].highScore;

            // Scales the glyphs so the title characters are a quarter of the screen height; the
            // score lines use half that scale.
            float scale = (mHeight * 0.25f) / letters.charHeight();
            // Starts with a 16-pixel top margin; each line is centred horizontally and stacked
            // below the previous one, with an extra 32 pixels before the scores.
            float y = 8*2;
            int textColor = ResourcesCompat.getColor(res, R.color.colorText, null);
            int accentColor = ResourcesCompat.getColor(res, R.color.colorAccent, null);

            Bitmap b = letters.draw("GAME", textColor, scale);
            Bitmap bitmap = Bitmap.createBitmap(GameActivity.f2i(mWidth), GameActivity.f2i(mHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(b, mWidth/2 - b.getWidth()/2, y, null);

            y += b.getHeight();
            b.recycle();
            b = letters.draw("OVER", textColor, scale);
            canvas.drawBitmap(b, mWidth/2 - b.getWidth()/2, y, null);

            y += b.getHeight() + 32;
            b.recycle();
            // Compares against the old high score, so a new record is shown in the accent colour.
            b = letters.draw("YOUR SCORE: " + score, score > highScore ? accentColor : textColor, scale/2);
            canvas.drawBitmap(b, mWidth/2 - b.getWidth()/2, y, null);

            y += b.getHeight();
            b = letters.draw("HIGH SCORE: " + highScore, textColor, scale/2);
            canvas.drawBitmap(b, mWidth/2 - b.getWidth()/2, y, null);

            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            mBitmap = result;
            // Starts the 140-tick countdown at the moment the screen becomes visible.
            mTick = 0;
        }
    }

    FinishCondition(final GameView game) {
        mWidth = game.getScreenWidth();
        mHeight = game.getScreenHeight();
    }

    @Override
    public void onPaint(final Canvas canvas, final GameView gameView) {
        if(mBitmap != null)
            canvas.drawBitmap(mBitmap, 0f, 0f, null);
    }

    @Override
    public void onTouchEvent(final MotionEvent event, final GameView gameView) {

    }

    @Override
    public boolean canClose(final GameView gameView) {
        mBitmap = null;
        gameView.runIntro();
        return false;
    }

    @Override
    public void onTick(final GameView gameView, final int tickCount) {
        if(++mTick == 140)
            canClose(gameView);
    }

    @Override
    public void onEnter(final GameView gameView, final Object parameter) {
        // The parameter must be an Integer: any other type fails the cast, and null fails on
        // unboxing.
        new Loader().execute(new LoaderInfo(gameView, (Integer) parameter));
    }
}
