/*
 * Recursive helpers over java.io.File. One sums the file lengths under a path; the other deletes
 * the children before their parent, because File.delete fails on a directory that is not empty.
 */
package app.lock;

import java.io.File;

/**
 * Size and removal of a file tree, for the manage-space screens.
 */
public class CacheUtils {

    /**
     * Size in bytes of a file, or of everything under a directory. A missing path counts 0.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        // listFiles returns null when the directory cannot be listed; that directory then adds
        // nothing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes a file, or a directory with everything under it. Returns true when the path is gone.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Each child's result is ignored; a child left behind makes the parent's
                    // delete fail, and the final check reports it.
                    deleteDir(file);
                }
            }
        }
        // A path that is already gone counts as deleted.
        return dir.delete() || !dir.exists();
    }
}
