/*
 * Builds the title screen once, drawing the BALLOON/BREAKER title, the PLAY and HELP buttons and a
 * sound toggle as a blurred glow layer under a smaller sharp text layer. The constructor bakes
 * everything that never changes into one full-screen background bitmap. onPaint then only draws
 * that bitmap plus the sound icon that matches the current setting. onTouchEvent treats the three
 * rectangles as buttons that fire on release, and asks the GameView to start play, show help or
 * flip the sound setting.
 */
package com.soltalio.balloonbreaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;

class IntroCondition implements GameView.Condition
{
    private static final String BALLOON = "BALLOON";
    private static final String BREAKER = "BREAKER";
    private static final String PLAY = "PLAY";
    private static final String HELP = "HELP";
    private static final String SOUND_ON = "sound_on";
    private static final String SOUND_OFF = "sound_off";
    private Bitmap mBackground;
    private RectF mRectPlay, mRectHelp;
    private RectF mRectSound;
    private Bitmap mSoundOn, mSoundOff;
    /**
     * Rectangle that pointer 0 was pressed in, matched by identity on release; null when no press
     * is pending.
     */
    private RectF mDownRect;

    IntroCondition(GameView gameView)
    {
        Letters letters = gameView.getLetters();

        float gameWidth = gameView.getScreenWidth();
        float gameHeight = gameView.getScreenHeight();
        float width1 = letters.getWidth(BALLOON, 1);
        float width2 = letters.getWidth(BREAKER, 1);
        float heightLetters = letters.charHeight();

        // The letters are first sized to 30% of the screen height, then shrunk if the wider word
        // would pass 80% of the screen width. For example, height 1000 and glyph height 100 give
        // scale 3; a 300-unit word on a 1000-wide screen becomes 900 > 800, so scale becomes 3 ×
        // 800/900 ≈ 2.67.
        float scale  = gameHeight * 0.30f / heightLetters;
        float width = Math.max(width1, width2) * scale;
        if ( width > gameWidth * 0.80f )
            scale *= gameWidth * 0.80f / width;

        int colorGlow = ResourcesCompat.getColor(gameView.getResources(), R.color.colorGlow, null);
        int colorText = ResourcesCompat.getColor(gameView.getResources(), R.color.colorText, null);

        Bitmap imgBalloonGlow = letters.draw(BALLOON, colorGlow, scale);
        Bitmap imgBreakerGlow = letters.draw(BREAKER, colorGlow, scale);

        // Text layers are 85% of the glow size, so the blurred glow shows as a rim around them.
        Bitmap imgBalloonText = letters.draw(BALLOON, colorText, scale * 0.85f);
        Bitmap imgBreakerText = letters.draw(BREAKER, colorText, scale * 0.85f);

        // Button labels use half the title scale.
        Bitmap imgPlayGlow = letters.draw(PLAY, colorGlow, (scale / 2));
        Bitmap imgHelpGlow = letters.draw(HELP, colorGlow, (scale / 2));
        Bitmap imgPlayText = letters.draw(PLAY, colorText, (scale / 2) * 0.85f);
        Bitmap imgHelpText = letters.draw(HELP, colorText, (scale / 2) * 0.85f);

        // Without a sound_on glyph the whole icon block is skipped, and the toggle gets an empty
        // rectangle and 1×1 bitmaps, so it can never be hit.
        Drawable drawSound = letters.getLetter(SOUND_ON, colorGlow);

        if (drawSound != null)
        {
            // The icon bitmap is the glyph size × scale / 1.8, so the glow (× scale / 2) fills 90%
            // of it and the text fills 85% of the glow, leaving room for the blur. For example,
            // scale 2 and intrinsic width 90 give 100, 90 and 76.5 px.
            float iconWidth = scale * drawSound.getIntrinsicWidth() / 1.8f, iconHeight = scale * drawSound.getIntrinsicHeight() / 1.8f;
            float glowWidth = scale * drawSound.getIntrinsicWidth() / 2, glowHeight = scale * drawSound.getIntrinsicHeight() / 2;
            float textWidth = glowWidth * 0.85f, textHeight = glowHeight * 0.85f;

            // The sound toggle sits centered on the bottom edge of the screen.
            mRectSound = new RectF(gameWidth / 2 - iconWidth / 2, gameHeight - iconHeight, gameWidth / 2 + iconWidth / 2, gameHeight);

            mSoundOn = Bitmap.createBitmap(GameActivity.f2i(iconWidth), GameActivity.f2i(iconHeight), Bitmap.Config.ARGB_8888);
            mSoundOff = Bitmap.createBitmap(GameActivity.f2i(iconWidth), GameActivity.f2i(iconHeight), Bitmap.Config.ARGB_8888);
            Canvas canvasOn = new Canvas(mSoundOn);
            Canvas canvasOff = new Canvas(mSoundOff);

            // draw sound on icon with no color text
            drawSound.setBounds(
                GameActivity.f2i(iconWidth/2 - glowWidth/2), 
                GameActivity.f2i(iconHeight/2 - glowHeight/2), 
                GameActivity.f2i(iconWidth/2 + glowWidth/2), 
                GameActivity.f2i(iconHeight/2 + glowHeight/2));
            drawSound.draw(canvasOn);
            // The glow is blurred before the sharp text is drawn onto the same canvas, so only the
            // glow softens; the off icon follows the same order.
            gaussianBlur(gameView.getContext(), mSoundOn,  5);

            // draw sound off icon with no color text
            drawSound = letters.getLetter(SOUND_OFF, colorGlow);
            // The off glow and each text layer are drawn only if their glyph exists; a missing one
            // leaves that layer blank.
            if (drawSound != null)
            {
                drawSound.setBounds(
                    GameActivity.f2i(iconWidth/2 - glowWidth/2), 
                    GameActivity.f2i(iconHeight/2 - glowHeight/2), 
                    GameActivity.f2i(iconWidth/2 + glowWidth/2), 
                    GameActivity.f2i(iconHeight/2 + glowHeight/2));
                drawSound.draw(canvasOff);
                gaussianBlur(gameView.getContext(), mSoundOff, 5);
            }

            // draw sound on icon
            drawSound = letters.getLetter(SOUND_ON, colorText);
            if (drawSound != null)
            {
                drawSound.setBounds(
                    GameActivity.f2i(iconWidth/2 - textWidth/2), 
                    GameActivity.f2i(iconHeight/2 - textHeight/2), 
                    GameActivity.f2i(iconWidth/2 + textWidth/2), 
                    GameActivity.f2i(iconHeight/2 + textHeight/2));
                drawSound.draw(canvasOn);
            }

            // draw sound off icon
            drawSound = letters.getLetter(SOUND_OFF, colorText);
            if (drawSound != null)
            {
                drawSound.setBounds(
                    GameActivity.f2i(iconWidth/2 - textWidth/2), 
                    GameActivity.f2i(iconHeight/2 - textHeight/2), 
                    GameActivity.f2i(iconWidth/2 + textWidth/2), 
                    GameActivity.f2i(iconHeight/2 + textHeight/2));
                drawSound.draw(canvasOff);
             }
        }
        else
        {
           mRectSound = new RectF();

           mSoundOn = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
           mSoundOff = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // Play is anchored bottom-right and Help bottom-left, each sized by its glow bitmap; these
        // rectangles are also the touch targets.
        mRectPlay = new RectF(gameWidth - imgPlayGlow.getWidth(), gameHeight - imgPlayGlow.getHeight(), gameWidth, gameHeight);
        mRectHelp = new RectF(0, gameHeight - imgHelpGlow.getHeight(), imgHelpGlow.getWidth(), gameHeight );

        mBackground = Bitmap.createBitmap(GameActivity.f2i(gameWidth), GameActivity.f2i(gameHeight), Bitmap.Config.ARGB_8888);
        Canvas canvasBackground = new Canvas(mBackground);

        // draw glowed background
        canvasBackground.drawBitmap(imgBalloonGlow, (gameWidth - imgBalloonGlow.getWidth())/2, gameHeight * 0.1f, null);
        // The BREAKER row starts 90% of the BALLOON glow height lower, so the two rows overlap
        // slightly.
        canvasBackground.drawBitmap(imgBreakerGlow, (gameWidth - imgBreakerGlow.getWidth())/2, gameHeight * 0.1f + imgBalloonGlow.getHeight() * 0.9f, null);
        canvasBackground.drawBitmap(imgPlayGlow, mRectPlay.left, mRectPlay.top, null);
        canvasBackground.drawBitmap(imgHelpGlow, mRectHelp.left, mRectHelp.top, null);
        // Radius 20 blurs all four glow layers in one pass; the text must be drawn after this call
        // or it would be blurred too.
        gaussianBlur(gameView.getContext(), mBackground, 20);

        // draw top of background
        canvasBackground.drawBitmap(imgBalloonText, (gameWidth - imgBalloonText.getWidth())/2 + gameHeight * 0.025f, gameHeight * 0.125f, null);
        canvasBackground.drawBitmap(imgBreakerText, (gameWidth - imgBreakerText.getWidth())/2 + gameHeight * 0.025f, gameHeight * 0.125f + imgBalloonGlow.getHeight() * 0.9f, null);
        // Button text is centered inside its glow rectangle.
        canvasBackground.drawBitmap(imgPlayText, mRectPlay.centerX() - imgPlayText.getWidth()/2, mRectPlay.centerY() - imgPlayText.getHeight()/2, null);
        canvasBackground.drawBitmap(imgHelpText, mRectHelp.centerX() - imgHelpText.getWidth()/2, mRectHelp.centerY() - imgHelpText.getHeight()/2, null);
    }

    @Override
    public boolean canClose(GameView gameView)
    {
        // The intro screen can always be closed.
        return true;
    }

    @Override
    public void onPaint(Canvas canvas, GameView gameView)
    {
        canvas.drawBitmap(mBackground,0, 0, null);
        // The icon is chosen on every frame from the current setting, so a toggle shows on the
        // next paint.
        if (gameView.getSound())
            canvas.drawBitmap(mSoundOn, mRectSound.left, mRectSound.top, null);
        else
            canvas.drawBitmap(mSoundOff, mRectSound.left, mRectSound.top, null);
    }

    @Override
    public void onEnter(GameView gameView, Object param)
    {
    }

    @Override
    public void onTouchEvent(MotionEvent event, GameView gameView)
    {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int pointId = event.getPointerId(index);

        float realX = event.getX(index), realY = event.getY(index);

        // Only the pointer with id 0 counts. A press inside one of the rectangles records it; a
        // press elsewhere leaves mDownRect unchanged.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && pointId == 0)
        {
            if (mRectPlay.contains(realX, realY)) 
                mDownRect =  mRectPlay;
            else if (mRectHelp.contains(realX, realY)) 
                mDownRect =  mRectHelp;
            else if (mRectSound.contains(realX, realY)) 
                mDownRect =  mRectSound;
        }

        // A button fires only when pointer 0 is released inside the same rectangle it was pressed
        // in. Releasing outside cancels the press, and every pointer-0 release clears the pending
        // press.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && pointId == 0)
        {
            if (mDownRect != null && mDownRect.contains(realX, realY))
            {
                if ( mDownRect == mRectPlay ) gameView.runPlay();
                else if ( mDownRect == mRectHelp ) gameView.runHelp();
                else if ( mDownRect == mRectSound ) gameView.setSound( ! gameView.getSound() );
            }
            mDownRect = null;
        }
    }

    @Override
    public void onTick(GameView gameView, int tick)
    {
    }
    
    /**
     * Blurs the bitmap in place: it copies the bitmap into a RenderScript allocation, runs the
     * intrinsic blur into a second allocation of the same type, and copies the result back. U8_4
     * matches the ARGB_8888 bitmaps used here, and ScriptIntrinsicBlur takes radii in (0, 25], so
     * 5 and 20 fit. Each call creates its own RenderScript context and destroys it at the end.
     */
    private static void gaussianBlur(Context context, Bitmap bitmap, float radius)
    {
        RenderScript renderScript = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        final Allocation output = Allocation.createTyped(renderScript, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        renderScript.destroy();
    }
}
