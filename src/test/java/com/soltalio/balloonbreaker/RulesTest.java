/*
 * Checks rules that hold without any play. HSLColor converts between RGB and hue, saturation and
 * lightness, each on a 0 to 255 scale, in both directions. Letters measures and draws glyphs.
 * Balloons counts what a tap hits and what escaping balloons cost, and its balloons are placed by
 * reflection to make the cases exact.
 */
package com.soltalio.balloonbreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the game rests on: colour conversion, glyph lookups and what the balloons count. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void hslConvertsBothWays() {
        // Hue 170 of 255 is pure blue at full saturation and middle lightness; the conversion
        // gives 1 rather than 0 for the red and green channels.
        assertEquals(Color.rgb(1, 1, 255), HSLColor.toRGB(170, 255, 128));
        // Zero saturation gives grey at the lightness value, whatever the hue.
        assertEquals(Color.rgb(128, 128, 128), HSLColor.toRGB(99, 0, 128));
        // A hue of 85 + 255 gives the same colour as 85.
        assertEquals("hue wraps", HSLColor.toRGB(85, 255, 128), HSLColor.toRGB(85 + 255, 255, 128));

        HSLColor color = new HSLColor(0, 0, 0);
        // Setting each of these colours and reading it back returns the exact same RGB.
        for (int rgb : new int[] { Color.rgb(255, 0, 0), Color.rgb(0, 255, 0), Color.rgb(0, 0, 255), Color.rgb(40, 120, 200) }) {
            color.setColor(rgb);
            assertEquals(rgb, color.color());
        }
        color.setColor(Color.rgb(0, 0, 255));
        assertEquals(170, color.hue());
        assertEquals(255f, color.saturation(), 0f);
        assertEquals(128f, color.lightness(), 0f);
        color.setColor(Color.rgb(128, 128, 128));
        assertEquals(0f, color.saturation(), 0f);
    }

    @Test
    public void lettersLookUpCasePunctuationAndSpaces() {
        Letters letters = new Letters(RuntimeEnvironment.getApplication());
        int o = letters.getLetter("o", Color.WHITE).getIntrinsicWidth();
        assertEquals(letters.charHeight(), letters.getLetter("O", Color.WHITE).getIntrinsicHeight());
        // A space is half the width of "o".
        assertEquals(o / 2, letters.spaceWidth());
        // Widths do not depend on letter case.
        assertEquals(letters.getWidth("ab", 1), letters.getWidth("AB", 1), 0f);
        for (String mark : new String[] { ".", ",", "'", "-", "!", "?", ":", ";" })
            assertNotNull(mark, letters.getLetter(mark, Color.WHITE));
        // A name longer than one character has no glyph and gives null.
        assertNull(letters.getLetter("dot", Color.WHITE));
        // " #" is as wide as two spaces.
        assertEquals(2 * letters.spaceWidth(), letters.getWidth(" #", 1), 0f);
        assertEquals(o + letters.spaceWidth(), letters.draw("o ", Color.WHITE, 1).getWidth());
    }

    @Test
    public void swinesCountApartAndOnlyAnEscapingBalloonCosts() {
        GameView view = Host.view(Host.launch());
        view.stopGame();
        Balloons balloons = new Balloons(view);
        balloons.launch();
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) Host.field(balloons, "mBalloons");
        int swine = (Integer) Host.field(balloons, "mSwine");
        Object pig = null, balloon = null, falling = null;
        for (int i = 0; i < 2000 && (pig == null || balloon == null || falling == null); i++) {
            balloons.move();
            pig = balloon = falling = null;
            for (Object b : list) {
                if (!(Boolean) Host.field(b, "active"))
                    continue;
                if (Host.field(b, "color").equals(swine))
                    pig = b;
                else if (balloon == null)
                    balloon = b;
                else
                    falling = b;
            }
        }
        // Every balloon is moved far above the screen, so that only the swine and one balloon sit
        // at (400, 240).
        for (Object b : list)
            Host.set(b, "y", -5000f);
        for (Object b : new Object[] { pig, balloon }) {
            Host.set(b, "x", 400f);
            Host.set(b, "y", 240f);
        }
        // One tap on the shared point counts one balloon and one swine separately.
        Balloons.Tap tap = balloons.tap(400, 240);
        assertEquals(1, tap.balloons);
        assertEquals(1, tap.swines);

        // These two are set back to not falling, so that they count when they escape below.
        Host.set(pig, "falling", false);
        Host.set(balloon, "falling", false);
        int costs = 0;
        for (Object b : list)
            if ((Boolean) Host.field(b, "active")) {
                // Every active balloon is moved past the left edge. Only those that are neither
                // swines nor the one set falling are expected to cost: with four active, one swine
                // and one falling, the expected count is 2.
                Host.set(b, "x", -5000f);
                if (b != falling && !Host.field(b, "color").equals(swine))
                    costs++;
            }
        Host.set(falling, "falling", true);
        assertEquals(costs, balloons.move());
    }
}
