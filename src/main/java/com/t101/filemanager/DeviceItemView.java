/*
 * Shows one device as a focusable card and opens FileListActivity for it when clicked, passing the
 * card's path and device type as extras. setDeviceInfo fills the inflated layout and must run
 * before any click, because the listener reads mDevice.
 */
package com.t101.filemanager;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.t101.filemanager.AbsDeviceDetector.Device;
import com.t101.filemanager.Views.PercentView;

/**
 * A focusable device card. A click (or DPAD centre) opens the device in FileListActivity.
 */
public class DeviceItemView extends FrameLayout {

	private Context mContext;

	private Device mDevice;

	private String mPath;

	public DeviceItemView(Context context) {
		super(context);
		mContext = context;
		// Inflated into this view, so findViewById on the card finds the layout's children.
		LayoutInflater.from(mContext).inflate(R.layout.device_item, this);
		setFocusable(true);
		setBackgroundResource(R.drawable.device_selector);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, FileListActivity.class);
				i.putExtra(FileListActivity.SCAN_PATH_ETRA, mPath);
				i.putExtra(FileListActivity.SCAN_DEVICE_TYPE, mDevice.type);
				mContext.startActivity(i);
			}
		});
	}

	/**
	 * A samba card opens "smb://"; network cards show no sizes.
	 */
	public void setDeviceInfo(Device d) {
		mDevice = d;
		mPath = d.path;
		ImageView icon = findViewById(R.id.device_icon);
		TextView name = findViewById(R.id.devices_name);
		// For local storage the bar shows used*100/total in long arithmetic, truncated: 12 000 000
		// 000 used of 32 000 000 000 gives 37. A zero total shows 0 instead of dividing by zero.
		if (d.type == 18) {
			icon.setImageResource(R.drawable.local_icon);
			name.setText(d.name);
			((PercentView) findViewById(R.id.percent_view)).setPercent(d.totalSize > 0 ? (int) (d.usedSize * 100 / d.totalSize) : 0);
			((TextView) findViewById(R.id.size_used)).setText(mContext.getString(R.string.used_size) + Formatter.formatFileSize(mContext, d.usedSize));
			((TextView) findViewById(R.id.size_totol)).setText(mContext.getString(R.string.size_total) + Formatter.formatFileSize(mContext, d.totalSize));
		} else {
			// Any type other than 16 reaching this branch gets the nfs icon and name.
			icon.setImageResource(d.type == 16 ? R.drawable.device_samba : R.drawable.device_nfs);
			name.setText(d.type == 16 ? R.string.samba : R.string.nfs);
			// nfs keeps the device's own path.
			mPath = d.type == 16 ? "smb://" : d.path;
			findViewById(R.id.percent_view).setVisibility(View.GONE);
			findViewById(R.id.size_used).setVisibility(View.GONE);
			findViewById(R.id.size_totol).setVisibility(View.GONE);
		}
	}
}
