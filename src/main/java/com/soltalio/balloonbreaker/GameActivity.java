package com.soltalio.balloonbreaker;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows the GameView full screen, and on back lets the view's condition
 * decide whether the game closes.
 */
public class GameActivity extends Activity {
	private GameView mGameView;
	
	/**
	 * Math.round rounds half up: 2.5 gives 3, and -2.5 gives -2.
	 */
	static int f2i(float value) { return Math.round(value); }
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		mGameView = findViewById(R.id.gameView);
	}
	
	@Override public void onBackPressed() {
		// The current condition decides whether back closes the game; stopGame runs before finish.
		if (mGameView.canCloseQuery()) {
			mGameView.stopGame();
			finish();
		}
	}
}
