/*
 * Reports network devices to the device list. When the active network is connected it lists device
 * types 16 and 17; when it is not, it lists none. A connectivity broadcast receiver rebuilds the
 * list and tells the listener when the network connects or disconnects.
 */
package com.t101.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetDeviceDetector extends AbsDeviceDetector 
{

	private ConnectivityManager mConnectivityManager;

	private ArrayList<Device> mAllDevicesList = new ArrayList<Device>();
	
	private Context mContext;

	public NetDeviceDetector(Context c) 
	{
		mContext = c;
		mConnectivityManager = (ConnectivityManager) mContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void initDevices() 
	{
		// The list is rebuilt from scratch each time, so repeated calls never add duplicates.
		mAllDevicesList.clear();
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
		{
			// network device types
			mAllDevicesList.add(new Device(16));
			mAllDevicesList.add(new Device(17));
		}
	}

	@Override
	public void registerChangeListner() 
	{
		mContext.registerReceiver(mNetworkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void unregisterChangeListner() 
	{
		mContext.unregisterReceiver(mNetworkReceiver);
	}

	@Override
	public ArrayList<Device> getCurrentDevices() 
	{
		// Returns the live internal list, not a copy, so a later initDevices changes what callers
		// hold.
		return mAllDevicesList;
	}

	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			NetworkInfo netInfo = (NetworkInfo) intent.getExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// Only the connected and disconnected states act. Other states leave the list and
				// the listener untouched.
				if (netInfo.getState().equals(NetworkInfo.State.CONNECTED))
				{
					initDevices();
					if (mDeviceChangedListner != null) mDeviceChangedListner.add(new Device(16));
				}
				else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
				{
					initDevices();
					if (mDeviceChangedListner != null) mDeviceChangedListner.del(new Device(16));
				}
			}
		}
	};
}
