package com.pribedex.monster.android.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Returns the source length in bytes. Returns -1 for an empty path, a missing source or an I/O
     * error. When the paths are equal, nothing is copied and the length is returned.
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
                        while (in.read(buffer) != -1) {
                            // flip switches the buffer from filling to draining before the write,
                            // and clear resets it for the next read.
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        // The size comes from the source file, not from a count of bytes written.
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
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                // Returns false without error if the file exists; the existing file is kept and
                // returned.
                file.createNewFile();
            } catch (IOException e) {
                // On IOException, any file at that path is deleted and null is returned.
                if (file != null && file.exists()) {
                    file.delete();
                }
                file = null;
            }
        }

        return file;
    }
}
