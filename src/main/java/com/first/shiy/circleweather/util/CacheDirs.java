/*
 * Returns a named subfolder of the app cache directory, creating it when absent, and returns the
 * File whether or not mkdir succeeds.
 */
package com.first.shiy.circleweather.util;

import android.content.Context;

import java.io.File;

public final class CacheDirs {
    public static File getOrCreateCacheDir(Context context, String name) {
        File file = new File(context.getCacheDir().getAbsolutePath() + "/" + name);
        if (!file.exists())
            file.mkdir();

        return file;
    }

}
