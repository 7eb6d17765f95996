/*
 * Abstract base for device sources. Subclasses build their device list in initDevices, hand it out
 * through getCurrentDevices, and report changes through the listener set here.
 */
package com.t101.filemanager;

import java.util.ArrayList;

/**
 * A source of devices (local volumes, network devices) that tells its listener when they change.
 */
public abstract class AbsDeviceDetector {

	/**
	 * Null until setDeviceChangeListner is called, so subclasses check it before calling add or
	 * del.
	 */
	protected DeviceChangedListner mDeviceChangedListner;

	public abstract void initDevices();

	public abstract void registerChangeListner();

	public abstract void unregisterChangeListner();

	public abstract ArrayList<Device> getCurrentDevices();

	public void setDeviceChangeListner(DeviceChangedListner listener) {
		mDeviceChangedListner = listener;
	}

	/**
	 * One device card. type: 18 local storage, 16 samba, 17 nfs. Sizes are in bytes.
	 */
	public static class Device {
		public int type;
		public String path;
		public String name;
		public long usedSize;
		public long totalSize;

		public Device(int type) {
			this.type = type;
		}
	}

	public interface DeviceChangedListner {
		void add(Device d);

		void del(Device d);
	}
}
