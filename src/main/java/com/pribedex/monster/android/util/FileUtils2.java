package com.pribedex.monster.android.util;

import android.content.Context;

import java.io.File;

public class FileUtils2 {

    /**
     * Creates (empty, with its folder) the file name in the "crop" folder of the app cache dir, or
     * returns null if it could not be created.
     */
    public static File createFile(Context context, String name) {
        return FileUtils.createFile(new File(new File(context.getCacheDir(), "crop"), name).getAbsolutePath());
    }
}
