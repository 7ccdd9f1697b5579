/*
 * Helpers for files in app storage: copying through a channel, creating a file with its folders,
 * summing and formatting folder sizes, and deleting or listing entries. getTotalCacheSize chains
 * getCacheDirectory, the recursive getFolderSize and formatFileSize; deleteAllFiles walks the tree
 * with listFiles. Most methods report failure through a return value (-1, null, false or a fixed
 * text) after printing the stack trace rather than by throwing. listFiles throws when its path
 * cannot be listed.
 */
package com.pribedex.monster.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.pribedex.monster.android.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Returns the source's byte count after copying. It returns -1 when either path is empty, the
     * source is missing, or an I/O error occurs. When both paths are the same string, nothing is
     * copied and the source length is returned.
     */
    public static long copyFile(String source, String target) {
        long size = -1;
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
            File sourceFile = new File(source);
            if (sourceFile.exists()) {
                if (!source.equals(target)) {
                    FileChannel in = null, out = null;
                    try {
                        in = new FileInputStream(sourceFile).getChannel();
                        // The target's parent directories are created, and an existing target file
                        // is overwritten. A target that can't be created fails as a missing file.
                        createFile(target);
                        out = new FileOutputStream(target).getChannel();
                        ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
                        // Each pass fills the 4096-byte buffer; flip makes the filled part
                        // readable for write, and clear readies it for the next read. A
                        // 10,000-byte file takes three reads (4096, 4096, 1808) before read
                        // returns -1.
                        while (in.read(buffer) != -1) {
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        // The result is the source's length, not a count of bytes written.
                        size = sourceFile.length();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                            if (out != null)
                                out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    size = sourceFile.length();
                }

            }
        }

        return size;
    }

    /**
     * Creates the file together with its parent directories.
     *
     * @param fileFullName full path of the file
     * @return the created file, or null if it could not be created
     */
    public static File createFile(String fileFullName) {
        File file = null;
        if (!TextUtils.isEmpty(fileFullName)) {
            file = new File(fileFullName);
            // mkdirs creates every missing ancestor. Its result is not checked, so a failure shows
            // up as the IOException below.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                // createNewFile returns false for a file that already exists; that file is
                // returned unchanged, not emptied.
                file.createNewFile();
            } catch (IOException e) {
                // On IOException, a file already at that path is deleted before null is returned.
                if (file != null && file.exists()) {
                    file.delete();
                }
                file = null;
            }
        }

        return file;
    }

    /**
     * Creates (empty, with its folder) the file name in the "crop" folder of the app cache dir, or
     * returns null if it could not be created.
     */
    public static File createFile(Context context, String name) {
        return createFile(new File(new File(context.getCacheDir(), "crop"), name).getAbsolutePath());
    }

    /**
     * 取文件夹内所有文件与文件夹所占用的空间
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if(dir != null){
            try {
                // listFiles gives null for an unreadable folder. The resulting exception is
                // caught, so such a folder adds nothing beyond the entries already summed.
                for (File file : dir.listFiles()) {
                    if (file.isDirectory()) {
                        size += getFolderSize(file);
                    } else {
                        size += file.length();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Returns the size of the folder from getCacheDirectory, formatted by formatFileSize, or the
     * fixed failure text if anything throws. A missing folder measures as 0.00KB.
     */
    public static String getTotalCacheSize() {
        String totalCacheSize;
        try {

            totalCacheSize = FileUtils.formatFileSize(FileUtils
                    .getFolderSize(getCacheDirectory()));

        } catch (Exception e) {
            e.printStackTrace();
            totalCacheSize = "获取失败";
        }
        return totalCacheSize;
    }

    /**
     * Divides by 1024 per step and stops at the first unit whose value is below 1024, rounding
     * half up to two places. For example, 1536 gives 1.50KB, 5,242,880 gives 5.00MB, and anything
     * under 1 MB, including 0, is shown in KB.
     */
    public static String formatFileSize(double fileSize) {
        final double kiloByte = fileSize / 1024;
        final double megaByte = kiloByte / 1024;

        if (megaByte < 1) {
            double result = kiloByte;
            return (new BigDecimal(Double.toString(result)).setScale(2,
                    BigDecimal.ROUND_HALF_UP)).toPlainString()
                    + "KB";
        }

        final double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            double result = megaByte;
            return (new BigDecimal(Double.toString(result)).setScale(2,
                    BigDecimal.ROUND_HALF_UP)).toPlainString()
                    + "MB";
        }

        final double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            double result = gigaByte;
            return (new BigDecimal(Double.toString(result)).setScale(2,
                    BigDecimal.ROUND_HALF_UP)).toPlainString()
                    + "GB";
        }

        double result = teraBytes;
        return (new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP))
                .toPlainString() + "TB";
    }

    /**
     * Deletes the direct children of a folder and then the folder itself. A child folder that
     * still has entries is not removed, and so neither is the parent. Returns true once these
     * calls run without an exception, whatever File.delete reported, and false for an empty path
     * or a non-directory.
     */
    public static boolean deleteDirectory(String filePath) {

        boolean flag = false;

        SecurityManager checker = new SecurityManager();
        if (!filePath.equals("")) {
            File path = new File(filePath);
            checker.checkDelete(path.toString());
            if (path.isDirectory()) {
                String list[] = path.list();
                try {
                    int i = 0;
                    for (i = 0; i < list.length; i++) {
                        File deleteFile = new File(path.toString() + "/"
                                + list[i].toString());
                        deleteFile.delete();
                    }
                    path.delete();
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Points at a cacheFolderName subfolder of the app cache dir without creating it, and returns
     * null only if getCacheDir does.
     */
    public static File getCacheDirectory() {
        File appCacheDir = null;
        Context context = MyApplication.getAppContext();
        File sdCard = context.getCacheDir();

        if (sdCard != null) {
            final String cacheFolderName = "cacheFolderName";
            if (cacheFolderName != null) {
                appCacheDir = new File(sdCard,
                        cacheFolderName);
            }
        }
        return appCacheDir;
    }

    // 删除单个文件
    public static boolean deleteFile(String filePath) {

        boolean flag = false;

        SecurityManager checker = new SecurityManager();

        if (!filePath.equals("")) {
            File path = new File(filePath);
            checker.checkDelete(path.toString());
            if (path.isFile()) {
                try {
                    path.delete();
                    flag = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Deletes the files under path, going down into each folder listFiles returns; the folders
     * themselves are left in place.
     */
    public static void deleteAllFiles(String path) {
        List<File> deleteFileList = listFiles(path);
        if (!deleteFileList.isEmpty()) {
            for (File file : deleteFileList) {
                if (file.isDirectory()) {
                    deleteAllFiles(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * 列出指定目录下的所有文件夹
     *
     * @param url
     *            目录地址（ xxx/xxx/xxx ）
     */
    public static List<String> listSubDirectories(String url) {
        List<String> deleteFileList = new ArrayList<String>();

        SecurityManager checker = new SecurityManager();
        File path = new File(url);
        checker.checkRead(url);

        // Returns the absolute paths of direct subfolders, skipping names that start with a dot; a
        // path that isn't a folder yields an empty list.
        if (path.isDirectory()) {
            for (File file : path.listFiles()) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    deleteFileList.add(file.getAbsolutePath());
                }
            }
        }
        return deleteFileList;
    }

    /**
     * 列出指定目录下的所有文件
     *
     * @param url
     *            目录地址（ xxx/xxx/xxx ）
     */
    public static List<File> listFiles(String url) {
        // Returns the files and folders directly inside url. Throws if url is not a readable
        // directory, because listFiles then returns null.
        List<File> deleteFileList = new ArrayList<File>();

        SecurityManager checker = new SecurityManager();
        File path = new File(url);
        checker.checkRead(url);

        for (File file : path.listFiles()) {
            if (file.isFile()) {
                deleteFileList.add(file);
            } else {
                deleteFileList.add(file);
            }
        }
        return deleteFileList;
    }
}
