/*
 * Runs the balloon layer: it loads the costume frames from the assets, moves, spawns and draws the
 * balloons, and hit-tests taps against them. Each subfolder of the balloons asset folder becomes
 * one colour, and each picture in it becomes one animation frame, scaled to a quarter of the
 * screen height. Each tick, move() advances every balloon and counts the ordinary balloons that
 * escaped off the left edge. It also spawns a balloon at random intervals, reusing an inactive
 * slot first. tap() and gameOver() switch balloons into the falling state, and launch() re-arms
 * spawning after gameOver() has stopped it.
 */
package com.soltalio.balloonbreaker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class Balloons {

    private static final String FOLDER = "balloons";
    private boolean mGameOver;

    private class Balloon {
        float x,y, vx,vy, ax,ay, damping;
        boolean active;
        int color, count, costume, delta;
        int delay; //задержка смены ускорения
        boolean falling = false;

        Balloon(final float X, final float Y) {
            launch(X, Y);
        }

        /**
         * Resets every field, so an inactive balloon can be reused as a new one. vx starts between
         * -20 and -40, and between -8 and -16 for a swine. A delay of 1 makes the first move()
         * pick a vertical acceleration at once.
         */
        void launch(final float X, final float Y) {
            x = X; y = Y;
            ax = -0.05f; ay = 0;
            vx = -20f - 20f* rnd.nextFloat(); vy = 0;
            damping = 0.005f;
            color = rnd.nextInt(colorCount());
            if(color == mSwine) {
                vx /= 2.5f;
            }
            count = costumeCount(color);
            costume = rnd.nextInt(count);
            // nextInt(1) always returns 0, so delta is -1 and the frames step backwards, wrapping
            // round below.
            delta = (rnd.nextInt(1)*2 - 1);
            active = true;
            falling = false;
            delay = 1;
        }

        int move() {
            int res = 0;
            if(active) {

                //смена костюма
                costume += delta;
                if(costume < 0) costume += count;
                if(costume >= count) costume -= count;

                // Every 1 to 20 ticks a new vertical acceleration between -0.1 and 0.1 is chosen;
                // while falling, ay stays at the 4 set by fallDown().
                if(!falling && --delay <=0) {
                    ay = (0.05f - 0.1f*rnd.nextFloat())*2f;
                    delay = 1 + rnd.nextInt(20);
                }

                // Damping pulls each velocity toward acceleration divided by damping. With ax
                // -0.05 and damping 0.005, vx settles toward -10 from its launch value. speedScale
                // then converts the step into pixels for this screen width.
                vx += ax - vx*damping; vy += ay - vy*damping;
                x += vx * speedScale; y += vy * speedScale;
                // Only an ordinary balloon that leaves the left edge without being hit returns 1;
                // swines, and balloons falling out past the bottom, return 0.
                if(x < -mImgHeight) {
                    active = false;
                    res = (color != mSwine && !falling) ? 1 : 0;
                } else if(y > mHeight + mImgHeight) {
                    active = false;
                    res = 0;
                }
            }
            return res;
        }

        void fallDown() {
            falling = true;
            ay = 4f;
        }

        void draw(Canvas canvas) {
            if(active) {
                if(falling) {
                    // A falling balloon is drawn shrunk to a fifth of its size, around its centre.
                    final Rect src = new Rect(0, 0, GameActivity.f2i(mImgWidth), GameActivity.f2i(mImgHeight));
                    final RectF dst = new RectF(x - mImgWidth / 10, y - mImgHeight / 10, x + mImgWidth / 10, y + mImgHeight / 10);
                    canvas.drawBitmap(face(), src, dst, null);
                } else {
                    // (x, y) is the centre; for a swine the vertical offset uses mImgWidth,
                    // matching the square-ish box in rect().
                    canvas.drawBitmap(face(), x - mImgWidth /2, y - (color == mSwine ? mImgWidth : mImgHeight) /2, null);
                }
            }
        }

        Bitmap face() {
            return mCostumes.get(color).get(costume);
        }

        RectF rect() {
            // A swine's hit box is 0.9375 × mImgWidth wide and mImgWidth tall; other balloons use
            // the full image size.
            return color == mSwine ? new RectF(x - mImgWidth * 0.46875f, y-mImgWidth /2, x + mImgWidth * 0.46875f, y+mImgWidth /2) :
                    new RectF(x-mImgWidth /2, y-mImgHeight /2, x+mImgWidth /2, y+mImgHeight /2);
        }
    }

    private SecureRandom rnd = new SecureRandom();
    private List<Balloon> mBalloons = new ArrayList<>();
    private float mWidth, mHeight;
    private float speedScale;
    private float mImgWidth, mImgHeight;
    private List<List<Bitmap>> mCostumes;
    private int mLaunchDelay = 1;
    private int mSwine = -1;

    Balloons(final GameView view) {
        final AssetManager assets = view.getContext().getAssets();
        mWidth = view.getScreenWidth(); mHeight = view.getScreenHeight();
        // Speeds are tuned for a 1280-pixel-wide screen: on a 1920-wide screen, speedScale is 1.5.
        speedScale = mWidth / 1280;
        mImgHeight = mHeight * 0.25f;

        mCostumes = new ArrayList<>();
        try {
            // The order of this listing fixes each colour's index; mSwine stays -1 when there is
            // no folder named swine.
            String[] balls = assets.list(FOLDER);
            for(String color: balls) {
                String[] pictures = assets.list(FOLDER + File.separator + color);
                List<Bitmap> costumes = new ArrayList<>();
                mCostumes.add(costumes);
                if(color.equals("swine")) mSwine = mCostumes.size()-1;
                for(String picture: pictures) {
                    InputStream ims = assets.open(FOLDER + File.separator + color + File.separator + picture);
                    Drawable d = BitmapDrawable.createFromStream(ims, picture);
                    ims.close();

                    float scale = mImgHeight / d.getIntrinsicHeight();
                    // Overwritten for every picture, so the width of the last one loaded is used
                    // for all drawing and hit boxes.
                    mImgWidth = d.getIntrinsicWidth() * scale;
                    Bitmap b = Bitmap.createBitmap(GameActivity.f2i(mImgWidth), GameActivity.f2i(mImgHeight), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    d.setBounds(0, 0, GameActivity.f2i(mImgWidth), GameActivity.f2i(mImgHeight));
                    d.draw(canvas);

                    costumes.add(b);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int colorCount() {
        return mCostumes.size();
    }
    private int costumeCount(final int color) {
        return mCostumes.get(color).size();
    }

    int move() {
        int count = 0;
        for (Balloon b: mBalloons)
            count += b.move();

        // Spawns every 1 to 10 ticks. After gameOver() sets -1, the counter only decrements
        // further and never reaches 0 again until launch() resets it.
        if(--mLaunchDelay == 0) {
            mLaunchDelay = rnd.nextInt(10) + 1;
            // Starts one to two image widths past the right edge, with the centre anywhere from
            // half an image above the top to half an image above the bottom.
            float x = mWidth + mImgWidth * (1 + rnd.nextFloat());
            float y = -mImgHeight/2 + mHeight * rnd.nextFloat();
            boolean launched = false;
            for(Balloon b: mBalloons) {
                if(!b.active) {
                    b.launch(x, y);
                    launched = true;
                    break;
                }
            }
            // At most one balloon is spawned per tick, and the list never grows past 80.
            if(!launched && mBalloons.size() < 80) mBalloons.add(new Balloon(x, y));
        }

        return count;
    }

    void draw(Canvas canvas) {
        for(Balloon b: mBalloons)
            b.draw(canvas);
    }

    class Tap {
        int balloons = 0;
        int swines = 0;
    }

    /**
     * Every active balloon that is not falling and whose box contains the point is hit, so one tap
     * can bring down several overlapping balloons.
     */
    Tap tap(float x, float y) {
        Tap res = new Tap();
        for(Balloon b: mBalloons)
            if(b.active && !b.falling) {
                RectF r = b.rect();
                if(r.contains(x, y)) {
                    b.fallDown();
                    if(b.color != mSwine)
                        res.balloons++;
                    else
                        res.swines++;
                }
            }
        return res;
    }

    void freeze() {
        // Drops every balloon; move() later creates fresh ones as spawning continues.
        mBalloons.clear();
    }

    void gameOver() {
        for(Balloon b: mBalloons)
            if(b.color == mSwine)
                b.ax = -3f;
            else b.fallDown();
        mGameOver = true;
        mLaunchDelay = -1;
    }

    /**
     * Also true when the list is empty.
     */
    boolean allInactive() {
        for(Balloon b: mBalloons)
            if(b.active) return false;
        return true;
    }

    void launch() {
        mGameOver = false;
        // The next move() call spawns immediately.
        mLaunchDelay = 1;
    }
}
