/*
 * Classifies paths by extension against fixed lowercase lists, and exposes FileFilter instances
 * for listing a folder by type. Every check goes through hasExtension, so the is… tests and the
 * filters agree on what counts as music, pictures or movies.
 */
package Util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Tells a file's type by the extension of its path, and filters a folder's entries by type. The
 * type filters keep folders, so the user can still walk into them.
 */
public class TypeFilter {

	/**
	 * Entries must be lowercase, because hasExtension lowercases the path's extension and compares
	 * it with equals.
	 */
	private static final String[] MOVIE = { "mp4", "mkv", "avi", "ts", "m2ts", "mov", "wmv", "flv",
			"rm", "rmvb", "mpg", "mpeg", "3gp", "vob" };
	private static final String[] MUSIC = { "mp3", "wav", "wma", "aac", "m4a", "flac", "ogg", "ape" };
	private static final String[] PICTURE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	/**
	 * Accepts every entry, hidden ones and folders included.
	 */
	public static final FileFilter mAllTypeFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return true;
		}
	};
	public static final FileFilter mMusicFilter = new ExtensionFilter(MUSIC);
	public static final FileFilter mPictureFilter = new ExtensionFilter(PICTURE);
	public static final FileFilter mMovieFilter = new ExtensionFilter(MOVIE);

	public static boolean isMovieFile(String path) {
		return hasExtension(path, MOVIE);
	}

	public static boolean isMusicFile(String path) {
		return hasExtension(path, MUSIC);
	}

	public static boolean isPictureFile(String path) {
		return hasExtension(path, PICTURE);
	}

	public static boolean isApkFile(String path) {
		return hasExtension(path, "apk");
	}

	public static boolean isTxtFile(String path) {
		return hasExtension(path, "txt");
	}

	public static boolean isHtml32File(String path) {
		return hasExtension(path, "html", "htm");
	}

	public static boolean isPdfFile(String path) {
		return hasExtension(path, "pdf");
	}

	public static boolean isISOFile(String path) {
		return hasExtension(path, "iso");
	}

	/**
	 * The extension is what follows the last "." of the name after the last "/", in any case.
	 */
	private static boolean hasExtension(String path, String... extensions) {
		String name = FileListFilter.getShowName(path);
		// With no ".", lastIndexOf gives -1 and substring(0) returns the whole name. Locale.US
		// keeps the lowercasing independent of the device language. For example, "b.MP3" gives
		// "mp3".
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		// Equal lengths mean there was no "." ("README" becomes "readme"), so the name has no
		// extension. This also rejects an empty name.
		if (ext.length() == name.length()) {
			return false;
		}
		for (String e : extensions) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	private static class ExtensionFilter implements FileFilter {
		private String[] mExtensions;

		ExtensionFilter(String[] extensions) {
			mExtensions = extensions;
		}

		@Override
		public boolean accept(File file) {
			return file.isDirectory() || hasExtension(file.getName(), mExtensions);
		}
	}
}
