/*
 * Runs one timed round. Balloons move on every tick, taps pop balloons for points, hitting swines
 * cuts the remaining time, and escaped balloons cost points. Score and time are ints that are
 * redrawn into small bitmaps through Letters whenever they change, so onPaint only draws those
 * bitmaps. When time runs out the balloons are told the game is over, and once they are all
 * inactive the final score goes to the GameView.
 */
package com.soltalio.balloonbreaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;

class PlayCondition implements GameView.Condition
{
    private Balloons mBalloons;
    private Letters mLetters;
    private Bitmap mScoreView = null;
    private Bitmap mTimeView = null;
    private float mWidth;
    private float mScale;
    private int mColor;
    private boolean mGameOver;
    private int mScore, mTime, mTick;

    PlayCondition(GameView gameView)
    {
        mBalloons = new Balloons(gameView);
        mLetters = gameView.getLetters();
        mWidth  = gameView.getScreenWidth();
        // Digits are sized to 7.5% of the screen height.
        mScale = gameView.getScreenHeight() * 0.075f / mLetters.charHeight();
        mColor = ResourcesCompat.getColor(gameView.getResources(), R.color.colorText, null);
    }

    @Override
    public boolean canClose(GameView gameView)
    {
        finish();
        gameView.runIntro();
        return false; // cannot close, runIntro takes over
    }

    @Override
    public void onPaint(Canvas canvas, GameView gameView)
    {
        mBalloons.draw(canvas);

        if (mScoreView != null)
            canvas.drawBitmap(mScoreView, mWidth - 12 - mScoreView.getWidth(), 12, null);

        if (mTimeView != null)
            canvas.drawBitmap(mTimeView, 12, 12, null);
    }

    @Override
    public void onEnter(GameView gameView, Object param)
    {
        // Each entry resets the score to 0 and the time to 60 before launching the balloons.
        updateScore(0);
        updateTime(60);
        mTick = 0;
        mGameOver = false;
        mBalloons.launch();
    }

    @Override
    public void onTouchEvent(MotionEvent event, GameView gameView)
    {
        if (mGameOver ) return;

        int action = event.getActionMasked();
        int index = event.getActionIndex();

        float realX = event.getX(index), realY = event.getY(index);

        Balloons.Tap result;

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
        {
            result = mBalloons.tap(realX, realY);
            // A tap that hits any swine ignores the balloons it popped and halves the time once
            // per swine, so 40 >> 2 = 10.
            if (result.swines == 0)
            {
                if (result.balloons != 0)
                {
                    updateScore(mScore + result.balloons);
                    gameView.soundPop();
                }
            }
            else
            {
                updateTime( mTime >> result.swines );
                gameView.soundDown();
            }
        }
    }

    @Override
    public void onTick(GameView gameView, int tick)
    {
        int escaped = mBalloons.move();

        ++mTick;

        // Every 20th tick takes one from the time. The mGameOver guard makes the game-over step
        // run only once, even though the time keeps falling.
        if ( mTick % 20 == 0 )
        {
            updateTime( mTime - 1 );

            if (mTime <= 0 && !mGameOver)
            {
                mGameOver = true;
                mBalloons.gameOver();
            }
        }

        // Each escaped balloon costs 2 points until the game is over; the score can go negative
        // and is drawn with the "-" glyph.
        if (escaped != 0 && !mGameOver )
        {
            updateScore( mScore - escaped * 2 );
        }

        // The round ends only after the balloons have all gone inactive.
        if ( mGameOver && mBalloons.allInactive() )
        {
            finish();
            gameView.gameOver( mScore );
        }
    }

    private void updateScore(int score)
    {
        mScore = score;

        // The old bitmap is recycled before it is replaced.
        if (mScoreView != null)
            mScoreView.recycle();

        mScoreView = mLetters.draw(""+mScore, mColor, mScale);
    }

    private void updateTime(int time)
    {
        mTime = time;

        if (mTimeView != null)
            mTimeView.recycle();

        // The display clamps at 0 because time keeps dropping after the game is over.
        mTimeView = mLetters.draw(""+Math.max(0,mTime), mColor, mScale);
    }

    private void finish()
    {
        mBalloons.freeze();
    }
}
