/*
 * Carries out file operations on local paths with java.io.File: a recursive copy into a folder, a
 * recursive delete, a rename that keeps the extension, and making one folder. Each operation takes
 * every path it needs as an argument. saveCopyedFile only records and logs a path. Failures come
 * back as return values, false or a negative code, rather than exceptions, and copy also logs
 * them.
 */
package Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file work behind FileEditorMenu: copy, delete, rename and new folder on the local disk.
 */
public class FileEditorUtil {

	private static final String TAG = "FileEditorUtil";
	private Context mContext;
	private String mCopyedFile;

	public FileEditorUtil(Context context) {
		mContext = context;
	}

	/**
	 * Remembers the path that copy, cut or delete was last pressed on.
	 */
	public void saveCopyedFile(String path) {
		mCopyedFile = path;
		Log.d(TAG, "saveCopyedFile " + mCopyedFile);
	}

	/**
	 * Copies source into targetDir under its own name, a folder with all it holds. An existing
	 * file of that name is overwritten. Returns false when anything could not be copied, and for
	 * a source pasted where it lies, which would be emptied before it is read.
	 */
	public boolean copyToDirectory(String source, String targetDir) {
		File src = new File(source);
		File dest = new File(targetDir, src.getName());
		// getAbsoluteFile makes a relative and an absolute spelling of the same path compare
		// equal, and the && means copy never runs once they match.
		return !dest.getAbsoluteFile().equals(src.getAbsoluteFile()) && copy(src, dest);
	}

	private boolean copy(File src, File dest) {
		if (src.isDirectory()) {
			File[] children = src.listFiles();
			// children is read before dest is made, so a dest created inside src is not in the
			// list being copied. A null list, from an unreadable folder, fails the whole copy. So
			// does a dest that is not a folder and cannot be made. A dest folder that already
			// exists is merged into.
			if (children == null || (!dest.isDirectory() && !dest.mkdir())) {
				return false;
			}
			for (File child : children) {
				// The first child that fails stops the copy, and the entries already copied stay
				// in place.
				if (!copy(child, new File(dest, child.getName()))) {
					return false;
				}
			}
			return true;
		}
		// try-with-resources closes both streams even when read or write throws. FileOutputStream
		// truncates an existing dest before the first byte is written.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy " + src + " to " + dest, e);
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public void deleteTarget(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTarget(child.getPath());
			}
		}
		file.delete();
	}

	/**
	 * The new name keeps the old extension: "/a/photo.jpg" renamed to "b" becomes "/a/b.jpg".
	 * Returns 0 when renamed, -1 when that name exists and -2 when the rename failed.
	 */
	public int renameTarget(String path, String newName) {
		File file = new File(path);
		String name = file.getName();
		String ext = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
		File target = new File(file.getParentFile(), newName + ext);
		if (target.exists()) {
			return -1;
		}
		return file.renameTo(target) ? 0 : -2;
	}

	/**
	 * Returns false when the folder could not be made, also when that name exists.
	 */
	public boolean createDir(String dir, String name) {
		return new File(dir, name).mkdir();
	}
}
