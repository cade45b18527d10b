/*
 * Runs the game inside a custom View. It owns the audio, the cloud layer, a gradient background
 * and the active Condition, which receives every paint, touch and timer tick. The first size
 * change builds the background and starts Loader. Loader reads the sound setting and creates the
 * conditions, sound players and clouds off the UI thread, then on the UI thread starts the
 * TimeEngine and enters the intro condition. Each tick moves the clouds, advances the condition
 * and redraws. Conditions are switched through setCondition, and the sound flag and high score
 * persist in private SharedPreferences keyed by the class name.
 */
package com.soltalio.balloonbreaker;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View implements TimeEngine.Client {
	private static final String CLASSNAME = GameView.class.getName();
	private static final String HIGHSCORE = "HIGHSCORE";
	private static final String SOUND = "SOUND";
	
	/**
	 * The active screen. It is null until Loader finishes and again after stopGame; drawing, touch
	 * and ticks skip it while it is null.
	 */
	private Condition mCondition;
	private Letters mLetters;
	private IntroCondition mIntroCondition;
	private HelpCondition mHelpCondition;
	private PlayCondition mPlayCondition;
	private FinishCondition mFinishCondition;
	private Context mContext;
	private TimeEngine mTimer;
	private Bitmap mBackground;
	private float mHeight;
	private float mWidth;
	/**
	 * Read from preferences by Loader, where it defaults to false if nothing was ever saved.
	 */
	private boolean mSound;
	private Clouds mClouds;
	/**
	 * Used for short effects on Lollipop and later. Older versions use mPopSound and
	 * mSwineDownSound instead, and only one of the two paths is set up.
	 */
	private @SuppressWarnings("deprecation") SoundPool mSoundPool;
	private int mPopSoundId;
	private int mSwineDownSoundId;
	private MediaPlayer mPopSound = null;
	private MediaPlayer mSwineDownSound = null;
	/**
	 * Two players of the same looping wind clip, one heard in each ear.
	 */
	private MediaPlayer mWindLeft = null;
	private MediaPlayer mWindRight = null;
	private Loader mLoader = null;
	/**
	 * Tick interval handed to TimeEngine.startTimer, which passes it back to conditions through
	 * onTick.
	 */
	public static final int period = 50;
	
	public GameView(Context context, AttributeSet as) {
		super(context, as);
		
		mContext = context;
		hideSystemBars();
	}

	public float getScreenWidth() { return mWidth; }
	public float getScreenHeight() { return mHeight; }
	public Letters getLetters() { return mLetters; }
	public boolean getSound() { return mSound; }
	
	public void setSound(boolean sound) {
		// Only a real change does anything, so repeated calls neither restart the wind nor rewrite
		// preferences. The pop plays after mSound is updated, so it is heard only when switching
		// sound on.
		if (sound != mSound) {
			mSound = sound;
			if (mSound) {
				mWindLeft.start();
				mWindRight.start();
			}
			else {
				mWindLeft.pause();
				mWindRight.pause();
			}
			soundPop();
			hideSystemBars();
			invalidate();
			
			SharedPreferences sharedPref = mContext.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(SOUND, mSound);
			editor.apply();
		}
	}
	
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
		
		// Only the first size change builds the background and starts loading. Later changes
		// update mWidth and mHeight but keep the bitmap built at the first size.
		if (mLoader == null) {
			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { HSLColor.toRGB(144, 255, 160), HSLColor.toRGB(144, 255, 230) });
			gradientDrawable.setBounds(0, 0, w, h);
			mBackground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBackground);
			gradientDrawable.draw(canvas);
			
			mLoader = new Loader();
			mLoader.execute();
		}
	}
	
	@Override public void onDraw(Canvas canvas) {
		// Painted in layers, with each one drawn over the previous: background, then clouds, then
		// the condition.
		canvas.drawBitmap(mBackground, 0, 0, null);
		
		if (mClouds != null)
			mClouds.draw(canvas);
		if (mCondition != null)
			mCondition.onPaint(canvas, this);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (mCondition != null)
			mCondition.onTouchEvent(event, this);
		// Every touch is consumed so that the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override public void onTimeTick(Object tag, int period) {
		if (mClouds != null)
			mClouds.move(this, 5f);
		if (mCondition != null)
			mCondition.onTick(this, period);
		invalidate();
	}

	/**
	 * Contract for each screen of the game; GameView forwards its callbacks to whichever one is
	 * current. onEnter receives the tag given to setCondition, such as the final score from
	 * gameOver.
	 */
	interface Condition {
		void onEnter(GameView gameView, Object tag);
		void onPaint(Canvas canvas, GameView gameView);
		void onTouchEvent(MotionEvent event, GameView gameView);
		boolean canClose(GameView gameView);
		void onTick(GameView gameView, int period);
	}
	
	/**
	 * The immersive sticky flags exist only from KitKat on, so older versions are left unchanged.
	 * This is reapplied on construction, on every condition switch and on every sound toggle.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) private void hideSystemBars() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibility(
					SYSTEM_UI_FLAG_LAYOUT_STABLE
					| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| SYSTEM_UI_FLAG_FULLSCREEN
					| SYSTEM_UI_FLAG_IMMERSIVE
					| SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	/**
	 * Releases every player and the pool, stops the timer, drops the clouds and clears the
	 * condition, so ticks and draws no longer reach that state.
	 */
	public void stopGame() {
		if (mWindLeft != null)
			mWindLeft.release();
		if (mWindRight != null)
			mWindRight.release();
		if (mPopSound != null)
			mPopSound.release();
		if (mSwineDownSound != null)
			mSwineDownSound.release();
		if (mSoundPool != null)
			mSoundPool.release();
		if (mTimer != null) {
			mTimer.stopTimer();
			mTimer = null;
		}
		mClouds = null;
		setCondition(null, null);
	}
	
	public boolean canCloseQuery() {
		// With no condition the view may close; otherwise the condition decides. It may switch
		// screens instead, as HelpCondition does.
		return mCondition == null || mCondition.canClose(this);
	}
	
	public void setCondition(Condition condition, Object tag) {
		mCondition = condition;
		if (mCondition != null)
			mCondition.onEnter(this, tag);
		hideSystemBars();
		invalidate();
	}
	
	public void runPlay() { setCondition(mPlayCondition, null); }
	public void runHelp() { setCondition(mHelpCondition, null); }
	public void gameOver(int score) { setCondition(mFinishCondition, score); }
	public void runIntro() { setCondition(mIntroCondition, null); }
	
	/**
	 * mPopSound is set only on pre-Lollipop builds, so its presence selects MediaPlayer over
	 * SoundPool. Nothing plays while sound is off.
	 */
	public void soundPop() {
		if (mSound) {
			if (mPopSound != null)
				mPopSound.start();
			else
				mSoundPool.play(mPopSoundId, 1f, 1f, 1, 0, 1f);
		}
	}
	
	public void soundDown() {
		if (mSound) {
			if (mSwineDownSound != null)
				mSwineDownSound.start();
			else
				mSoundPool.play(mSwineDownSoundId, 1f, 1f, 1, 0, 1f);
		}
	}
	
	public int getHighScore() {
		SharedPreferences sharedPref = mContext.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);
		// Returns 0 when no high score has been saved.
		return sharedPref.getInt(HIGHSCORE, 0);
	}
	
	public void setHighScore(int highscore) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(HIGHSCORE, highscore);
		editor.apply();
	}
	
	/**
	 * Loads resources behind a progress dialog. It is started from onSizeChanged, so the
	 * conditions and clouds see the measured screen size.
	 */
	private class Loader extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		
		@Override protected void onPreExecute() {
			dialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.please_wait));
		}
		
		@SuppressWarnings("deprecation") @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
		protected Void doInBackground(Void... params) {
			SharedPreferences sharedPref = mContext.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);
			mSound = sharedPref.getBoolean(SOUND, false);
			
			mLetters = new Letters(mContext);
			mIntroCondition = new IntroCondition(GameView.this);
			mHelpCondition = new HelpCondition(GameView.this);
			mPlayCondition = new PlayCondition(GameView.this);
			mFinishCondition = new FinishCondition(GameView.this);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes.Builder audioAttr = new AudioAttributes.Builder();
				audioAttr.setUsage(AudioAttributes.USAGE_GAME);
				SoundPool.Builder builder = new SoundPool.Builder();
			    builder.setMaxStreams(5);
			    builder.setAudioAttributes(audioAttr.build());
			    mSoundPool = builder.build();
			    // SoundPool.load is asynchronous; soundPop and soundDown play these returned ids.
			    mPopSoundId = mSoundPool.load(mContext, R.raw.pop, 1);
			    mSwineDownSoundId = mSoundPool.load(mContext, R.raw.oink_fall, 1);
			}
			else {
		    	mPopSound = MediaPlayer.create(mContext, R.raw.pop);
		    	mSwineDownSound = MediaPlayer.create(mContext, R.raw.oink_fall);
			}
		    mWindLeft = MediaPlayer.create(mContext, R.raw.wind);
		    mWindRight = MediaPlayer.create(mContext, R.raw.wind);
		    // Starting the right channel 10000 ms into the clip keeps the two loops from playing
		    // the same gust at once.
		    mWindRight.seekTo(10000);
		    mWindLeft.setLooping(true);
		    mWindRight.setLooping(true);
		    // setVolume takes (left, right), so this loop is heard only on the left at half
		    // volume, and the other only on the right.
		    mWindLeft.setVolume(0.5f, 0);
		    mWindRight.setVolume(0, 0.5f);
		    
		    mClouds = new Clouds(mContext.getAssets(), mWidth, mHeight);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The timer starts only here, after the clouds and conditions exist, and the intro is
			// entered immediately.
			mTimer = TimeEngine.startTimer(null, period, GameView.this);
			setCondition(mIntroCondition, null);
			if (mSound) {
				mWindLeft.start();
				mWindRight.start();
			}
			dialog.dismiss();
		}
	}
}
