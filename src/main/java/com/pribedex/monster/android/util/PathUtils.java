/*
 * Both methods build a directory under the app's cache directory, create it on every call and
 * return its absolute path; getCompressDir sits inside getCacheDir's folder.
 */
package com.pribedex.monster.android.util;

import com.pribedex.monster.android.MyApplication;

import java.io.File;

public class PathUtils {

    /**
     * 发帖用的本地图片缓存目录 (created), inside the app cache dir; cleared after a post is sent.
     */
    public static String getCacheDir() {
        File dir = new File(MyApplication.getAppContext().getCacheDir(), "images");
        // mkdirs() returns false both when the folder already exists and when creation fails, and
        // that result is not checked here.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 压缩图片的目录 (created), under getCacheDir() so clearing that removes them too.
     */
    public static String getCompressDir() {
        File dir = new File(getCacheDir(), "compress");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
