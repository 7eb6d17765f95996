/*
 * Shows a row of device tiles for local storage and for the network, and keeps that row up to
 * date. Two detectors report to one change listener, registered in onCreate and removed in
 * onDestroy. Devices are first found on a worker thread, and every redraw is posted to the main
 * thread through mUpdateHandler.
 */
package com.t101.filemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.t101.filemanager.AbsDeviceDetector.Device;
import com.t101.filemanager.AbsDeviceDetector.DeviceChangedListner;

import java.util.ArrayList;

public class MainActivity extends Activity {

	private DeviceDetector mDeviceDetector;
	
	private NetDeviceDetector mNetDeviceDetector;
	
	private LinearLayout mDevicesView;
	
	private Context mContext;

	private static final int MSG_INIT_FINISH = 16;
	
	private static final int MSG_DEVICE_ADD = 17;
	
	private static final int MSG_DEVICE_DEL = 18;

	/**
	 * Both callbacks only post a message, because a detector may call them off the main thread.
	 * Every message code leads to the same full redraw.
	 */
	private DeviceChangedListner mDeviceChangeListner = new DeviceChangedListner()
	{
		@Override
		public void del(Device d)
		{
			mUpdateHandler.sendEmptyMessage(MSG_DEVICE_ADD);
		}

		@Override
		public void add(Device d)
		{
			mUpdateHandler.sendEmptyMessage(MSG_DEVICE_DEL);
		}

	};
	
	private Handler mUpdateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case MSG_INIT_FINISH:
				refreshView();
				break;
			case MSG_DEVICE_ADD:
				refreshView();
				break;
			case MSG_DEVICE_DEL:
				refreshView();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mContext = this;
		mDeviceDetector = new DeviceDetector(mContext);
		mNetDeviceDetector = new NetDeviceDetector(mContext);
		mDeviceDetector.setDeviceChangeListner(mDeviceChangeListner);
		mNetDeviceDetector.setDeviceChangeListner(mDeviceChangeListner);
		mDeviceDetector.registerChangeListner();
		mNetDeviceDetector.registerChangeListner();
		
		findViewId();
		initDevices();

	}

	@Override
	protected void onDestroy() {
		mDeviceDetector.unregisterChangeListner();
		mNetDeviceDetector.unregisterChangeListner();
		super.onDestroy();
	}

	private void findViewId()
	{
		mDevicesView = findViewById(R.id.main_devices);
		
	}
	
	private void initDevices()
	{
		// Device discovery runs off the main thread. The redraw runs only after both detectors
		// have finished.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				mDeviceDetector.initDevices();
				mNetDeviceDetector.initDevices();
				mUpdateHandler.sendEmptyMessage(MSG_INIT_FINISH);
			}
		
		}).start();
	}

	/**
	 * Rebuilds every tile from scratch. Network devices are appended after local ones, each tile
	 * is 315 by 475 pixels with a 30 pixel left margin, and the first tile takes focus when there
	 * is at least one.
	 */
	private void refreshView()
	{
		mDevicesView.removeAllViews();
		ArrayList<Device> devices = mDeviceDetector.getCurrentDevices();
		ArrayList<Device> netDevices = mNetDeviceDetector.getCurrentDevices();
		for (Device d : netDevices)
		{
			devices.add(d);
		}
		for (Device d : devices)
		{
			DeviceItemView item = new DeviceItemView(mContext);
			item.setDeviceInfo(d);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(315,475);
			params.leftMargin = 30;
			mDevicesView.addView(item,params);
		}
		if (devices.size() > 0)
		{
			mDevicesView.getChildAt(0).requestFocus();
		}
	}
}
