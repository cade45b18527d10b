/*
 * Corrects a fault of the host, Robolectric: its AssetManager.list on an aapt-made apk returns the
 * nested file paths below a folder (list("balloons") gives red/1.png, swine/1.png) where Android
 * returns the folder's own entries (red, swine). Each entry is cut at its first '/' and repeats are
 * dropped.
 */
package com.soltalio.balloonbreaker;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Applies only from SDK 34 upward.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
        if (entries == null)
            return null;
        // LinkedHashSet drops repeats but keeps first-seen order, so red/1.png and red/2.png give
        // one red.
        Set<String> names = new LinkedHashSet<>();
        for (String entry : entries)
            names.add(entry.split("/", 2)[0]);
        return names.toArray(new String[0]);
    }
}
