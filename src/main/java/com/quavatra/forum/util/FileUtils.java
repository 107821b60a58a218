/*
 * Static file helpers for recursive deletion, recursive size summing and human-readable size
 * formatting. getFolderSize and formatFileSize can be chained to display a directory's size, and
 * no helper keeps state.
 */
package com.quavatra.forum.util;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {
    /**
     * Directory contents are always deleted, because each child recurses with isDeleteDir true.
     * isDeleteDir only decides whether the path itself goes, and a directory only goes once it is
     * empty. Errors are printed and end that call.
     */
    public static void deleteFile(String path, boolean isDeleteDir) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The image loader's disk cache is cleared before anything on disk is touched.
        ImageLoader.getInstance().clearDiskCache();
        File file;
        try {
            file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getAbsolutePath(), true);
                }
            }

            if (isDeleteDir) {
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sums file lengths in bytes through all subdirectories. A plain file gives a null listing
     * whose exception is caught, so it returns 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Divides by 1024 per unit and rounds the first value below 1 of the next unit to two places
     * half up. For example, 1536 gives 1.5 KB, shown as 1.50KB. Under 1024 the raw double prints,
     * so 512 gives 512.0Byte(s).
     */
    public static String formatFileSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return size + "Byte(s)";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            BigDecimal bg = new BigDecimal(String.valueOf(kb));
            return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            BigDecimal bg = new BigDecimal(String.valueOf(mb));
            return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            BigDecimal bg = new BigDecimal(String.valueOf(gb));
            return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bg = new BigDecimal(String.valueOf(tb));
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

}
