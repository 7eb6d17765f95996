package com.t101.filemanager.networkneighbor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jcifs.UniAddress;
import jcifs.smb.SmbFile;

/**
 * Browses the samba network with jcifs: "smb://" holds the workgroups, a workgroup its servers, a
 * server its shares. A share is mounted (mount -t cifs) at a local mount point, which is then
 * browsed as a local folder.
 */
public class SambaManager {

	private static final String TAG = "SambaManager";

	/** mount point -> the smb:// share mounted there */
	private static final Map<String, String> sMountedShares = new ConcurrentHashMap<String, String>();

	private Context mContext;

	public SambaManager(Context context) {
		mContext = context;
	}

	/**
	 * Off the main thread: start, then onReceiver for each child of path (for a share, its mount
	 * point instead), then onFinish(true), after an error too.
	 */
	public void startSearch(final String path, final OnSearchListener listener) {
		// Every listener call runs on this new thread, so a listener that touches views must post
		// to the main thread itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.start(path);
				try {
					SmbFile file = new SmbFile(path);
					if (file.getType() == SmbFile.TYPE_SHARE) {
						String mountPoint = mount(file);
						// When mount returns null, the search ends with no results.
						if (mountPoint != null) {
							listener.onReceiver(mountPoint);
						}
					} else {
						for (SmbFile child : file.listFiles()) {
							listener.onReceiver(child.getPath());
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "search " + path, e);
				}
				listener.onFinish(true);
			}
		}).start();
	}

	/**
	 * Mounts the share at files/samba/SERVER_share, once. Returns null when mount fails.
	 */
	private String mount(SmbFile share) throws Exception {
		String name = share.getShare();
		// Server NAS with share music gives files/samba/NAS_music under the app's files folder.
		File mountPoint = new File(mContext.getFilesDir(), "samba/" + share.getServer() + "_" + name);
		// Only mounts recorded in this process's map are recognised. A recorded mount point is
		// returned without running mount again.
		if (isSambaMountedPoint(mountPoint.getPath())) {
			return mountPoint.getPath();
		}
		mountPoint.mkdirs();
		// The server name is resolved through jcifs, and the mount source uses the resulting
		// address.
		String host = UniAddress.getByName(share.getServer()).getHostAddress();
		Process mount = Runtime.getRuntime().exec(new String[] { "mount", "-t", "cifs",
				"//" + host + "/" + name, mountPoint.getPath(), "-o", "guest" });
		// waitFor blocks this search thread until mount exits. On a nonzero exit nothing is
		// recorded, so the next search of the share tries to mount again.
		if (mount.waitFor() != 0) {
			Log.e(TAG, "mount " + share.getPath() + " failed: " + mount.exitValue());
			return null;
		}
		sMountedShares.put(mountPoint.getPath(), share.getPath());
		return mountPoint.getPath();
	}

	public boolean isSambaMountedPoint(String path) {
		return sMountedShares.containsKey(path);
	}

	/**
	 * The smb:// share mounted at mountPoint, or null.
	 */
	public static String getMountedShare(String mountPoint) {
		return sMountedShares.get(mountPoint);
	}

	public interface OnSearchListener {
		void start(String searchPath);

		boolean onFinish(boolean isResume);

		void onReceiver(String searchPath);
	}
}
