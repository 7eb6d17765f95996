/*
 * Holds three comparators over FileItem entries, each built from the item's fullDirPath. Each one
 * first puts directories ahead of files. It then orders by case-insensitive name, by modification
 * time newest first, or by size largest first. They are raw Comparator fields, so callers pass
 * them straight to a sort over FileItem lists.
 */
package Util;

import com.t101.filemanager.FileItemAdapter;

import java.io.File;
import java.util.Comparator;

public class SortUtil {
	public static final Comparator compareByName = new Comparator<FileItemAdapter.FileItem>() {
		@Override
		public int compare(FileItemAdapter.FileItem item1, FileItemAdapter.FileItem item2) {
			// -1 is the default, so a directory that meets a file is placed first, and a
			// SecurityException while checking ranks item1 first.
			int result = -1;
			File file1 = new File(item1.fullDirPath);
			File file2 = new File(item2.fullDirPath);
			try {
				if (file1.isDirectory() && !file2.isDirectory())
					return result;
				else if (!file1.isDirectory() && file2.isDirectory())
					return 1;
			} catch (SecurityException e) {
				e.printStackTrace();
				return result;
			}
			try {
				// The name is the part after the last slash, so "/sdcard/Music" compares as
				// "Music".
				String file1Name = item1.fullDirPath.substring(item1.fullDirPath.lastIndexOf("/") + 1);
				String file2Name = item2.fullDirPath.substring(item2.fullDirPath.lastIndexOf("/") + 1);
				// For example, "apple" against "Banana" is negative, so apple sorts first whatever
				// the letter case.
				result = file1Name.compareToIgnoreCase(file2Name);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return result;
		}
	};

	// Directories first, then newest first
	public static final Comparator compareByModify = new Comparator<FileItemAdapter.FileItem>() {
		@Override
		public int compare(FileItemAdapter.FileItem item1, FileItemAdapter.FileItem item2) {
			int result = -1;
			File file1 = new File(item1.fullDirPath);
			File file2 = new File(item2.fullDirPath);
			try {
				if (file1.isDirectory() && !file2.isDirectory())
					return result;
				else if (!file1.isDirectory() && file2.isDirectory())
					return 1;
				// With times 200 and 100, file1 is newer: result stays -1 and file1 goes first.
				// Swap the values and it becomes 1.
				if (file1.lastModified() < file2.lastModified()) {
					result = 1;
				} else if (file1.lastModified() == file2.lastModified()) {
					result = 0;
				}
			} catch (SecurityException e) {
				// After an exception the result set before it stays, which is -1 if the check
				// failed before any comparison.
				e.printStackTrace();
			}
			return result;
		}
	};

	// Directories first, then largest first
	public static final Comparator compareBySize = new Comparator<FileItemAdapter.FileItem>() {
		@Override
		public int compare(FileItemAdapter.FileItem item1, FileItemAdapter.FileItem item2) {
			int result = -1;
			File file1 = new File(item1.fullDirPath);
			File file2 = new File(item2.fullDirPath);
			try {
				if (file1.isDirectory() && !file2.isDirectory())
					return result;
				else if (!file1.isDirectory() && file2.isDirectory())
					return 1;
				// With sizes 5000 and 300 bytes, result stays -1 and the larger file sorts first.
				// Equal sizes give 0.
				if (file1.length() < file2.length()) {
					result = 1;
				} else if (file1.length() == file2.length()) {
					result = 0;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			return result;
		}

	};
}
