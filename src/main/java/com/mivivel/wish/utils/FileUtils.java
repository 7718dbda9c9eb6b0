/*
 * Small file-system helpers: recursive delete and size, a writable external-storage check, and
 * directory getters that create their folder on demand. getImageDir falls back to the app cache
 * directory when external storage is not mounted or not writable.
 */
package com.mivivel.wish.utils;

import android.os.Environment;

import com.mivivel.wish.WishApplication;

import java.io.File;

public class FileUtils {

    /**
     * Null is ignored; a plain file is deleted directly, while a directory has its children
     * removed depth first before itself, with a null listing treated as empty.
     */
    public static void deleteRecursively(File file) {
        if (file != null) {
            if (file.isFile()) {
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            if (file.exists()) {
                File[] files = file.listFiles();
                for (File f : files != null ? files : new File[0]) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * True only when the state is "mounted" and the storage root is writable; any Throwable thrown
     * by these checks yields false.
     */
    public static boolean isSdCardMounted() {
        try {
            return "mounted".equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().canWrite();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sums file lengths recursively in an int; file must not be null, and a directory whose
     * listing is null adds 0.
     */
    public static int getFolderSize(File file) {
        int size = 0;
        if (file.listFiles() != null) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    size += getFolderSize(f);
                } else {
                    size = (int) (f.length() + size);
                }
            }
        }
        return size;
    }

    /**
     * Returns the path without a trailing separator because File normalises it, whereas
     * getCacheDirPath returns its path with one.
     */
    public static String getImageDir() {
        String savePath = "";
        if (FileUtils.isSdCardMounted()) {
            savePath = Environment.getExternalStorageDirectory().getPath() + "/mivivel/imgs/";
        } else {
            savePath = getCacheDirPath();
        }

        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public static String getCacheDirPath() {
        String path = WishApplication.getInstance().getCacheDir() + File.separator;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;
    }
}
