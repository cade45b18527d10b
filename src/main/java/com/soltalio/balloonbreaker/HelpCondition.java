/*
 * Shows the help text as one tall bitmap that the player can drag and fling vertically. Each entry
 * renders the words in the background with Letters, wraps them into lines and grows the bitmap as
 * needed, then places it at rest at the top margin. Touches by pointer 0 set a force and a
 * damping, and onTick integrates these into a speed and position that bounce with a pop at both
 * limits. A close request becomes a return to the intro.
 */
package com.soltalio.balloonbreaker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;

class HelpCondition implements GameView.Condition {
	private float mHeight;
	private float mWidth;
	private float mLeft;
	private float mTop;
	private float mScrollY;
	private float mMinY;
	private Bitmap mHelpText;
	private boolean mScrolling;
	private float mSpeed;
	private float mForce;
	private float mDamping;
	
	/**
	 * The screen size is captured here, so the view must already be measured when this is
	 * constructed.
	 */
	HelpCondition(GameView gameView) {
		mHeight = gameView.getScreenHeight();
		mWidth = gameView.getScreenWidth();
	}
	
	@Override public void onPaint(Canvas canvas, GameView gameView) {
		if (mHelpText != null)
			canvas.drawBitmap(mHelpText, mLeft, mTop, null);
	}
	
	@Override public void onTouchEvent(MotionEvent event, GameView gameView) {
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int pId = event.getPointerId(index);
		float x = event.getX(index);
		float y = event.getY(index);
		// Dragging starts only when the text is taller than the screen (mMinY below 0). The high
		// damping of 0.5 makes the text follow the finger closely.
		if (((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN)) && (pId == 0))
			if (!mScrolling && (mMinY < 0f)) {
				mScrollY = y;
				mScrolling = true;
				mDamping = 0.5f;
			}
		// Releasing removes the force and lowers damping to 0.05, so the text coasts and slows
		// gradually.
		if (((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) && (pId == 0))
			if (mScrolling) {
				mScrolling = false;
				mForce = 0f;
				mDamping = 0.05f;
			}
		if ((action == MotionEvent.ACTION_MOVE) && (pId == 0))
			if (mScrolling) {
				// The force follows finger movement since the last event. A 10 px move gives a
				// force of 11, and at damping 0.5 the speed goes 11, 16.5, 19.25 and settles
				// toward 22 per tick.
				mForce = (y - mScrollY) * 1.1f;
				mScrollY = y;
			}
	}
	
	/**
	 * Returns false, so the close is refused; the bitmap is dropped and the intro is shown
	 * instead.
	 */
	@Override public boolean canClose(GameView gameView) {
		mHelpText = null;
		gameView.runIntro();
		return false;
	}
	
	@Override public void onTick(GameView gameView, int period) {
		mSpeed += mForce - mDamping * mSpeed;
		mTop += mSpeed;
		// mLeft holds the margin s, so the text never rests lower than that margin. At either
		// limit the position is clamped, the motion reverses at a quarter of the speed, and a pop
		// plays.
		if (mTop > mLeft) {
			mTop = mLeft;
			mSpeed = -Math.abs(mSpeed) * 0.25f;
			gameView.soundPop();
		}
		if (mTop < mMinY) {
			mTop = mMinY; 
			mSpeed = Math.abs(mSpeed) * 0.25f;
			gameView.soundPop();
		}
	}
	
	@Override public void onEnter(GameView gameView, Object tag) {
		new Loader().execute(new LoaderInfo(gameView));
	}
	
	private class LoaderInfo {
		Letters letters;
		Resources resources;
		
		LoaderInfo(GameView gameView) {
			letters = gameView.getLetters();
			resources = gameView.getResources();
		}
	}
	
	private class Loader extends AsyncTask<LoaderInfo, Void, Bitmap> {
		@Override protected void onPreExecute() {
			mHelpText = null;
		}
		
		@Override protected Bitmap doInBackground(LoaderInfo... params) {
			Letters letters = params[0].letters;
			Resources resources = params[0].resources;

			float h = mHeight;
			// s is 5% of the screen height. Glyphs are scaled to 2s tall and s is the side margin,
			// so a screen height of 1000 gives 100 px lines and a width of the screen width minus
			// 100.
			float s = h * 0.05f;
			float scale = 2.0f * s / letters.charHeight();
			float charHeight = letters.charHeight() * scale;
			float spaceWidth = letters.spaceWidth() * scale;
			float x = 0f;
			float y = 0f;
			float width = mWidth - 2.0f * s;
			Bitmap helpText = Bitmap.createBitmap(GameActivity.f2i(width), GameActivity.f2i(h), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(helpText);

			int textColor = ResourcesCompat.getColor(resources, R.color.colorText, null);
			String[] words = resources.getString(R.string.help_text).split(" ");
			for (String word : words) {
				Bitmap wordImage = letters.draw(word, textColor, scale);
				// A word that would cross the right edge starts a new line, and the bitmap grows
				// by four lines when that line would not fit.
				if ((x + wordImage.getWidth()) > width) {
					x = 0f;
					y += charHeight;
					if ((y + charHeight) > h) {
						// grow the bitmap and copy what has been drawn so far
						h += 4.0f * charHeight;
						Bitmap newHelpText = Bitmap.createBitmap(GameActivity.f2i(width), GameActivity.f2i(h), Bitmap.Config.ARGB_8888);
						Canvas newCanvas = new Canvas(newHelpText);
						newCanvas.drawBitmap(helpText, 0, 0, null);
						helpText.recycle();
						helpText = newHelpText;
						canvas = newCanvas;
					}
				}
				canvas.drawBitmap(wordImage, x, y, null);
				x += wordImage.getWidth() + spaceWidth;
			}
			mLeft = s;
			return helpText;
		}

		@Override protected void onPostExecute(Bitmap helpText) {
			mHelpText = helpText;
			mTop = mLeft;
			// The scroll limit is 0 while the text fits on the screen, and otherwise the negative
			// amount by which it overflows.
			mMinY = Math.min(0f, mHeight - mHelpText.getHeight());
			mForce = 0f;
			mSpeed = 0f;
			mDamping = 0.05f;
		}
	}
}
