/*
 * Recursive file deletion helper.
 */
package com.tortatix.sdk.core.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion.
        // Children are deleted first because a non-empty folder cannot be deleted.
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
