/*
 * Loads every drawable whose resource name starts with "icl_" as a glyph, keyed by the rest of the
 * name, and renders strings by laying those glyphs side by side into a bitmap. The "o" glyph sets
 * the line height and the advance for characters that have no glyph, such as spaces. getLetter
 * hands out tinted copies, and getWidth and draw measure characters by the same rules.
 */
package com.soltalio.balloonbreaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Letters
{
    /**
     * Keys are lowercase names or single punctuation characters; a value is null when its drawable
     * did not load.
     */
    private Map<String,Drawable> mMap = new HashMap<>();
    private int mSpaceWidth;
    private int mCharHeight;

    Letters(Context context)
    {
        String key;
        Drawable img;

        Resources resources = context.getResources();
        // Reflection over the generated R.drawable fields finds the glyph resources, and each id
        // is then looked up again by name.
        Field[] list = R.drawable.class.getFields();
        for (Field f : list)
        {
            key = f.getName();
            if (key.startsWith("icl_"))
            {
                int res = resources.getIdentifier(key, "drawable", context.getPackageName());
                // Strips the four-character "icl_" prefix, so "icl_a" becomes "a" and "icl_dot"
                // becomes "." through the switch.
                key = key.substring(4);
                switch (key)
                {
                    case "dot" : key = "."; break;
                    case "comma" : key = ","; break;
                    case "apos" : key = "'"; break;
                    case "dash" : key = "-"; break;
                    case "exclam" : key = "!"; break;
                    case "question" : key = "?"; break;
                    case "colon" : key = ":"; break;
                    case "semicolon" : key = ";"; break;
                }
                img = ResourcesCompat.getDrawable(resources, res, null);
                if (img != null)
                {
                    // Only "o" sets the metrics; without it, the line height and the space width
                    // both stay 0.
                    if (key.equals("o"))
                    {
                        mCharHeight = img.getIntrinsicHeight();
                        // The space width is half the width of "o".
                        mSpaceWidth = img.getIntrinsicWidth() / 2;
                    }
                }
                mMap.put(key, img);
            }
        }
    }

    int spaceWidth()
    {
        return mSpaceWidth;
    }

    int charHeight()
    {
        return mCharHeight;
    }

    @Nullable
    Drawable getLetter(String letter, int color)
    {
        // Lookup is by lowercase, so "B" and "b" share one glyph.
        letter = letter.toLowerCase();
        Drawable result = mMap.get(letter);
        if (result != null)
        {
            try
            {
                // A new drawable built from the constant state gives each caller its own instance
                // to tint and position.
                Drawable.ConstantState constantState = result.getConstantState();
                if ( constantState != null )
                {
                    result = constantState.newDrawable();
                }
                else
                {
                    // A null constant state, or any error while copying, returns null as if the
                    // glyph were missing.
                    result = null;
                }
            }
            catch (Throwable err)
            {
                err.printStackTrace();
                result = null;
            }

            if (result != null)
            {
                // SRC_IN keeps the glyph's alpha shape and fills it with the given color.
                result.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        return result;
    }

    /**
     * Adds up the intrinsic widths, using the space width for characters with no map entry, then
     * scales the total. For example, widths 40 and 60 at scale 2 give 200.
     */
    float getWidth(String text, float scale)
    {   float result = 0;
        Drawable img;
        String item;

        for (int i = 0; i < text.length(); i++)
        {
            item = text.substring(i, i + 1);
            img = mMap.get(item.toLowerCase());
            result += (img != null ? img.getIntrinsicWidth() : mSpaceWidth);
        }

        result *= scale;
        return result;
    }

    Bitmap draw(String text, int color, float scale)
    {
        int width = 0;
        Drawable img;
        List<Drawable> list = new ArrayList<>();
        Bitmap result;
        String item;

        // The first pass resolves glyphs and totals the unscaled width; null entries keep each
        // character's slot for the second pass.
        for (int i = 0; i < text.length(); i++)
        {
            item = text.substring(i, i + 1);
            img = getLetter(item, color);
            width += (img != null ? img.getIntrinsicWidth() : mSpaceWidth);
            list.add(img);
        }

        // The bitmap is the total width by the "o" height, both scaled.
        result = Bitmap.createBitmap(
            GameActivity.f2i(width * scale), 
            GameActivity.f2i(mCharHeight * scale), 
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        float addWidth;
        float offsetX = 0;

        for (Drawable glyph : list)
        {
            // A character with no glyph only moves the pen on by the scaled space width.
            if (glyph == null)
            {
                addWidth = mSpaceWidth * scale;
                offsetX += addWidth;
            }
            else
            {
                addWidth = glyph.getIntrinsicWidth() * scale;
                // Each glyph is stretched to the full line height, whatever its own intrinsic
                // height.
                glyph.setBounds(
                    GameActivity.f2i(offsetX), 
                    0, 
                    GameActivity.f2i(offsetX + addWidth), 
                    GameActivity.f2i(mCharHeight * scale));
                glyph.draw(canvas);
                offsetX += addWidth;
            }
        }

        return result;
    }
}
