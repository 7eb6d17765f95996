/*
 * Lists the absolute paths of the entries in a folder that a given FileFilter accepts, and takes
 * the display name from a path's last segment.
 */
package Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileListFilter {

    public static ArrayList<String> scanFiles (String path, FileFilter fileFilter) {
        ArrayList<String> list = new ArrayList<String>();
        File file = new File(path);
        // An unreadable path, or a listFiles call that returns null, yields an empty list rather
        // than null.
        if (file.canRead()) {
            File[] fileList = file.listFiles(fileFilter);
            if (fileList != null) {
                for (File f : fileList) {
                    list.add(f.getAbsolutePath());
                }
                return list;
            } else {
                return list;
            }

        } else {
            return list;
        }
    }

    public static String getShowName(String path) {
        // Keeps the text after the last slash, so "/sdcard/a.txt" gives "a.txt"; a path with no
        // slash comes back whole, since -1 + 1 is 0.
        return path.substring(path.lastIndexOf("/")+1);
    }
}
