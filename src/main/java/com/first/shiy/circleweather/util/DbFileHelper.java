/*
 * Helpers for database files that ship as raw resources. isDatabaseValid reports whether a path
 * opens as a read-only SQLite database. copyRawToFile writes a raw resource to a file path and
 * creates parent directories first. copyRawToFile does nothing when the destination exists, so a
 * caller can run it on every start and then test the result with isDatabaseValid.
 */
package com.first.shiy.circleweather.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.first.shiy.circleweather.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbFileHelper {

    /**
     * The file is opened and closed at once; db is non-null exactly when openDatabase returned, so
     * the result is only whether the open succeeded.
     */
    public static boolean isDatabaseValid(String dbFilePath) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // not an openable database: db stays null
        } finally {
            if (db != null)
                db.close();
        }

        return db != null;
    }



    public static void copyRawToFile(int resId, String destFilePath) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File destFile = new File(destFilePath);
            // An existing file is never overwritten, whatever its contents.
            if (!destFile.exists()) {
                input = App.getInstance().getResources().openRawResource(resId);
                if (!destFile.getParentFile().exists())
                    if (!destFile.getParentFile().mkdirs()) {
                        System.out.println("创建失败");
                    }
                output = new FileOutputStream(destFilePath);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            // Failures, including a missing resource, are only logged; the caller gets no result,
            // and an output file already opened keeps the bytes written so far.
            Logger.logError("DB_ERROR", "数据文件读写失败" + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure while closing the input still
            // lets the output close.
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                Logger.logError("DB_ERROR", "数据文件读写失败" + e.getMessage());
            }
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                Logger.logError("DB_ERROR", "数据文件读写失败" + e.getMessage());
            }
        }
    }
}
