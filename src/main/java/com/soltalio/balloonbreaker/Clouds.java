/*
 * Draws a parallax layer of drifting cloud groups. Cloud images are loaded from the cloud asset
 * folder in name order and scaled to 0.4 of the screen height. Twelve slots each hold a cloud made
 * of 3 to 5 flocks. Every tick, each flock moves left by the cloud's speed times dX, and its
 * height follows a sine-eased curve between a start and an end point. A cloud counts as inactive
 * once all its flocks have left the screen, and at random intervals one inactive slot is refilled
 * with a new cloud off the right edge.
 */
package com.soltalio.balloonbreaker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Создает осыпи облаков и перемещает их
 */
class Clouds {
    private static final String FOLDER = "cloud";
    private List<Bitmap> mCostumes = new ArrayList<>();
    private SecureRandom mRnd = new SecureRandom();
    private float width, height;
    private Swarm mSwarm;
    private int mCostumeCount;
    private int mImgWidth, mImgHeight;
    private int mLaunchDelay = 1;

    private class Cloud {
        Cloud(float sx, final float sy) {
            // The end points start past the left edge and are shifted by the same running offset
            // as the starts. Alternating signs of dy1 and dy2 make neighbouring flocks curve in
            // opposite directions.
            float ex = -mImgWidth * mFlockCount;
            float ey = rndY();
            for(int i=0; i<mFlockCount; i++) {
                float ofs = mImgWidth/2 - mImgWidth*mRnd.nextFloat();
                float dy1 = (i%2 == 0 ? -1 : 1) * 2 * mImgHeight * mRnd.nextFloat();
                float dy2 = (i%2 == 0 ? 1 : -1) * 2 * mImgHeight * mRnd.nextFloat();
                sx += ofs;
                ex += ofs;
                mFlocks[i] = new Flock(sx, sy + dy1, ex, ey + dy2);
            }
            active = true;
            // Cloud speed multiplier between 0.5 and 2.0.
            speed = 0.5f + 1.5f * mRnd.nextFloat();
        }
        void move(final float dX) {
            // Recomputed from the flocks on every call: the cloud stays active while any flock is
            // still on screen.
            active = false;
            for(Flock flock: mFlocks) {
                flock.move(speed * dX);
                if(flock.active)
                    active = true;
            }
        }

        void draw(Canvas canvas) {
            for(Flock flock: mFlocks)
                flock.draw(canvas);
        }

        private Flock[] mFlocks;
        /**
         * Field initializers and the instance block run in textual order before the constructor
         * body, so mFlockCount is chosen before the block below sizes mFlocks.
         */
        private int mFlockCount = 3 + mRnd.nextInt(3);
        private float speed;
        boolean active;
        {
            mFlocks = new Flock[mFlockCount];
        }
    }

    private class Flock {
        private float mStartX, mStartY, mEndX, mEndY, mX, mY;
        private int mCostume, mDeltaCostume;
        boolean active;

        Flock(float sx, float sy, float ex, float ey) {
            mStartX = sx; mStartY = sy; mEndX = ex; mEndY = ey; mX = sx; mY = sy;
            mCostume = mRnd.nextInt(mCostumeCount);
            mDeltaCostume = mRnd.nextInt(1)*2 - 1;

            active = true;
        }
        boolean move(final float dX) {
            mX -= dX;
            // The bitmap is twice mImgWidth wide and drawn with its centre at mX, so this fires
            // once the whole image has passed the left edge.
            if (mX + mImgWidth < 0) {
                active = false;
                return false;
            } else {
                //смещение по Y
                mY = ipsin(mStartX, mStartY, mEndX, mEndY, mX);

                //смена костюма
                mCostume += mDeltaCostume;
                if(mCostume > mCostumeCount) mCostume -= mCostumeCount;
                if(mCostume < 0) mCostume += mCostumeCount;

                return true;
            }
        }

        void draw(Canvas canvas) {
            if(active) {
                float x = mX - mImgWidth;
                float y = mY - mImgHeight;
                canvas.drawBitmap(mCostumes.get(mCostume), x, y, null);
            }
        }
    }

    /**
     * Рой из стай облаков (осыпь)
     */
    private class Swarm {
        private Cloud[] mClouds;
        private final int mCount = 12;

        Swarm() {
            mClouds = new Cloud[mCount];
            for (int i = 0; i < mCount; i++) {
                // Initial clouds are scattered across the screen, from half an image left of it to
                // half an image right of it.
                float sx = -mImgWidth / 2 + (mImgWidth + width) * mRnd.nextFloat();
                float sy = rndY();
                mClouds[i] = new Cloud(sx, sy);
                // Odd slots start flagged inactive, but Cloud.move recomputes the flag from its
                // flocks on each call.
                mClouds[i].active = i % 2 == 0;
            }
        }

        void move(final GameView gameView, final float dX) {
            for(Cloud cloud: mClouds) {
                cloud.move(dX);
            }

            // Every 1 to 40 ticks, only the first inactive slot is replaced, and the return ends
            // the search.
            if(--mLaunchDelay <= 0) {
                mLaunchDelay = 1 + mRnd.nextInt(40);
                for(int i=0; i<mCount; i++) {
                    if(!mClouds[i].active) {
                        mClouds[i] = null;
                        float sx = width + mImgWidth * 1.5f + 2*mImgWidth * mRnd.nextFloat();
                        float sy = rndY();
                        mClouds[i] = new Cloud(sx, sy);
                        return;
                    }
                }
            }
        }

        void draw(Canvas canvas) {
            for(Cloud cloud: mClouds) {
                cloud.draw(canvas);
            }
        }
    }

    Clouds(final AssetManager assets, final float w, final float h) {
        width = w;
        height = h;
        try {
            String[] sky = assets.list(FOLDER);
            Arrays.sort(sky);
            for(String cloud: sky) {
                InputStream ims = assets.open(FOLDER + File.separator + cloud);
                Drawable d = BitmapDrawable.createFromStream(ims, cloud);
                ims.close();

                float Height = h * 0.4f;
                float iHeight = d.getIntrinsicHeight();
                float iWidth = d.getIntrinsicWidth();
                float scale = Height / iHeight;
                float Width = iWidth * scale;
                // Half of the scaled size is stored, so that subtracting it in Flock.draw centres
                // the image on the flock. For example, h = 1080 gives a height of 432 and
                // mImgHeight 216. The values from the last image loaded are kept.
                mImgWidth = GameActivity.f2i(Width / 2);
                mImgHeight = GameActivity.f2i(Height / 2);
                Bitmap b = Bitmap.createBitmap(GameActivity.f2i(Width), GameActivity.f2i(Height), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                d.setBounds(0, 0, GameActivity.f2i(Width), GameActivity.f2i(Height));
                d.draw(canvas);

                mCostumes.add(b);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mCostumeCount = mCostumes.size();

        // The Swarm must be built after mCostumeCount is set, because each Flock calls
        // nextInt(mCostumeCount), which throws if no images were loaded.
        mSwarm = new Swarm();
    }

    void move(final GameView game, final float dX) {
        mSwarm.move(game, dX);
    }

    void draw(Canvas canvas) {
        mSwarm.draw(canvas);
    }

    private static float ipsin(final float X0, final float Y0, final float X1, final float Y1, final float X) {
        // Returns Y0 at X0 and Y1 at X1, easing along a quarter sine wave. Halfway between them it
        // gives Y0 + 0.707·(Y1 - Y0).
        return Y0 + (Y1 - Y0) * (float)Math.sin((X - X0) / (X1 - X0) * Math.PI / 2);
    }

    private float rndY() {
        // Heights range from a quarter screen above the top to a quarter screen below the bottom.
        return -height/4 + height*1.5f*mRnd.nextFloat();
    }
}
