/*
 * Builds a list of type 18 devices from the StorageManager's mounted volumes, measuring used and
 * total bytes on each mount path. A broadcast receiver rebuilds that list on every mount or
 * unmount, then passes the changed path to the listener. registerChangeListner must come before
 * unregisterChangeListner, because unregistering a receiver that is not registered throws.
 */
package com.t101.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

/**
 * Reports the local storage volumes that are mounted, and listens for media mounted and unmounted
 * broadcasts.
 */
public class DeviceDetector extends AbsDeviceDetector {

	private Context mContext;

	private StorageManager mStorageManager;

	private ArrayList<Device> mAllDevicesList = new ArrayList<Device>();

	public DeviceDetector(Context c) {
		mContext = c;
		mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
	}

	@Override
	public void initDevices() {
		// Filled as a fresh list and assigned only at the end, so getCurrentDevices never copies a
		// half-built list.
		ArrayList<Device> list = new ArrayList<Device>();
		for (StorageVolume v : mStorageManager.getVolumeList()) {
			if (Environment.MEDIA_MOUNTED.equals(v.getState())) {
				Device d = new Device(18);
				d.path = v.getPath();
				d.name = v.getDescription(mContext);
				File f = new File(d.path);
				d.totalSize = f.getTotalSpace();
				// Used space is whatever is not free: 32 000 000 000 total with 20 000 000 000
				// free gives 12 000 000 000 used.
				d.usedSize = d.totalSize - f.getFreeSpace();
				list.add(d);
			}
		}
		mAllDevicesList = list;
	}

	@Override
	public void registerChangeListner() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and a filter with no data scheme would not match
		// them.
		filter.addDataScheme("file");
		mContext.registerReceiver(mStorageReceiver, filter);
	}

	@Override
	public void unregisterChangeListner() {
		mContext.unregisterReceiver(mStorageReceiver);
	}

	/**
	 * Returns a copy, which the caller may extend.
	 */
	@Override
	public ArrayList<Device> getCurrentDevices() {
		return new ArrayList<Device>(mAllDevicesList);
	}

	private BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is rebuilt before the listener runs, so a listener that reads
			// getCurrentDevices sees the new state. The Device passed on carries only its type and
			// path; its name and sizes stay unset.
			initDevices();
			if (mDeviceChangedListner != null) {
				Device d = new Device(18);
				d.path = intent.getData().getPath();
				if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
					mDeviceChangedListner.add(d);
				} else {
					mDeviceChangedListner.del(d);
				}
			}
		}
	};
}
