/*
 * Holds a colour as hue, saturation and lightness, each stored as a fraction from 0 to 1, and
 * converts between that form and packed Android RGB ints. Callers pass components on a 0..255
 * scale; toRGB is the one-call form used for the background gradient.
 */
package com.soltalio.balloonbreaker;

import android.graphics.Color;

class HSLColor {
	private float H; // 0..1
	private float S; // 0..1
	private float L; // 0..1
	
	HSLColor(int hue, int saturation, int lightness) {
		setColor(hue, saturation, lightness);
	}
	
	int hue() { return getValue(H); }
	float saturation() { return getValue(S); }
	float lightness() { return getValue(L); }
	
	/**
	 * Dividing by 255 maps 0..255 to 0..1; values outside that range wrap, so 306 gives 0.2.
	 */
	void setHue(int hue) { H = wrap(hue / 255.0f); }
	void setSaturation(int saturation) { S = wrap(saturation / 255.0f); }
	void setLightness(int lightness) { L = wrap(lightness / 255.0f); }
	
	/**
	 * Out-of-range values keep only their fractional part, so -0.2 becomes 0.8; exactly 1.0 is
	 * kept as it is.
	 */
	private float wrap(float val) {
		if (val > 1.0f || val < 0.0f)
			return val - (float)Math.floor(val);
		else
			return val;
	}
	
	private int getValue(float val) {
		return (int)Math.round(val * 255.0);
	}
	
	/**
	 * Piecewise over sixths of the hue circle: the channel rises from p to q, holds at q, falls
	 * back, then holds at p.
	 */
	private float hueToChannel(float t, float p, float q) {
		float val = wrap(t);
		if (val * 6.0f < 1.0f)
			return p + (q - p) * 6.0f * val;
		else if (val * 2.0f < 1.0f)
			return q;
		else if (val * 3.0f < 2.0f)
			return p + (q - p) * (2.0f / 3.0f - val) * 6.0f;
		else
			return p;
	}
	
	int color() {
		float R, G, B;
		if (Math.abs(S) < 0.00001f)
			R = G = B = L;
		else {
			float q = L < 0.5f ? L * (1.0f + S) : L + S - S * L;
			float p = 2.0f * L - q;
				
			// For example, toRGB(144, 255, 160) gives H≈0.565, S=1 and L≈0.627, so q=1 and
			// p≈0.255, which yields R=65, G=181, B=255.
			R = hueToChannel(H + 1.0f / 3.0f, p, q);
			G = hueToChannel(H,               p, q);
			B = hueToChannel(H - 1.0f / 3.0f, p, q);
		}
		return Color.rgb(getValue(R), getValue(G), getValue(B));
	}
	
	void setColor(int color) {
		float R = Color.red(color) / 255.0f;
		float G = Color.green(color) / 255.0f;
		float B = Color.blue(color) / 255.0f;
		
		float min = Math.min(Math.min(R, G), B);
		float max = Math.max(Math.max(R, G), B);
		float delta = max - min;
		
		L = (max + min) / 2.0f;
		H = S = 0.0f;
		// Grey input leaves H and S at 0. Pure red gives L=0.5, S=1 and DG=DB=2/3, so H=0.
		if (Math.abs(delta) > 0.00001f) {
			S = (L < 0.5f ? delta / (max + min) : delta / (2.0f - max - min));
			
			float DR = (delta / 2.0f + (max - R) / 6.0f) / delta;
			float DG = (delta / 2.0f + (max - G) / 6.0f) / delta;
			float DB = (delta / 2.0f + (max - B) / 6.0f) / delta;
			
			if (Math.abs(R - max) < 0.00001f)
				H = DB - DG;
			else if (Math.abs(G - max) < 0.00001f)
				H = 1.0f / 3.0f + DR - DB;
			else if (Math.abs(B - max) < 0.00001f)
				H = 2.0f / 3.0f + DG - DR;
			H = wrap(H);
		}
	}
	
	void setColor(int hue, int saturation, int lightness) {
		setHue(hue);
		setSaturation(saturation);
		setLightness(lightness);
	}
	
	static int toRGB(int hue, int saturation, int lightness) {
		return new HSLColor(hue, saturation, lightness).color();
	}
}
