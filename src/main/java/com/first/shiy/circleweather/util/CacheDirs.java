package com.first.shiy.circleweather.util;

import android.content.Context;

import java.io.File;

public final class CacheDirs {
    /**
     * Returns the directory even if mkdir failed. mkdir creates only the last path level.
     */
    public static File getOrCreateCacheDir(Context context, String name) {
        String name2 = context.getCacheDir().getAbsolutePath() + "/" + name;
        File file = new File(name2);
        if (!file.exists())
            file.mkdir();

        return file;
    }

}
