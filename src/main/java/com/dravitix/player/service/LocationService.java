/*
 * Tracks a coarse device position and sends it as a heartbeat over the application's socket client
 * every five seconds while a member is logged in. Location callbacks write each fix into static
 * fields, and a Handler runnable reads them, so each heartbeat carries the last fix received.
 * Creation also starts the offline message fetch.
 */
package com.dravitix.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.receiver.GetOffLineMsgTask;
import com.dravitix.player.socket.SocketClient;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.FileUtils;

public class LocationService extends Service {
	private Handler mHandler = new Handler();
	private LocationManager mLocationManager;
	private LocationListener mNetworkListener;
	/**
	 * These stay 0.0 until the first fix arrives, so early heartbeats carry 0,0.
	 */
	public static double latitude;
	public static double longitude;
	private SocketClient client;
	private long time = 5000;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mNetworkListener = new NetworkListener();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 粗略精度
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setBearingRequired(false); // 不要求方位
		criteria.setCostAllowed(false); // 不允许有花费
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM); // 中等功耗
		String provider = mLocationManager.getBestProvider(criteria, true);
		try {
			// getBestProvider is asked only for enabled providers and may return nothing, in which
			// case the network provider is tried anyway.
			if (TextUtils.isEmpty(provider)) {
				provider = "network";
			}
			// Updates come at most about once a second and after 500 metres of movement. A failure
			// here is only printed, so heartbeats still run with the stored coordinates.
			mLocationManager.requestLocationUpdates(provider, 1000, 500,mNetworkListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		client = BaleApplication.getInstance().getClient();
		mHandler.post(checkTask);
		// Messages kept by the chat server while the member was not connected
		new GetOffLineMsgTask().execute();
	}

	private class NetworkListener implements LocationListener {

		public NetworkListener() {
		}

		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	@Override
	public void onDestroy() {
		// Closes the client obtained from the application and stops both the heartbeat loop and
		// location updates.
		client.close();
		mHandler.removeCallbacks(checkTask);
		mLocationManager.removeUpdates(mNetworkListener);
	}

	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			sendMsg(latitude, longitude);
			mHandler.postDelayed(checkTask, time);
		}
	};

	private void sendMsg(double lati, double longi) {
		UserInfo user = FileUtils.getUserInfo();
		// A member id of "0" skips sending, but checkTask keeps rescheduling, so heartbeats resume
		// once the id changes.
		if ("0".equals(user.getMemberid())) {
			return;
		}
		ChatModel chat = new ChatModel();
		chat.setBody("");
		chat.setBodytype(1);
		chat.setCreateTime(System.currentTimeMillis());
		chat.setFid(user.getMemberid());
		chat.setFname(user.getNick());
		chat.setIsgroup(0);
		chat.setLatitude(lati);
		chat.setLongitude(longi);
		// Type 1 marks a location heartbeat; GetOffLineMsgTask stores only type 0 records as chat.
		chat.setMsgtype(1);
		chat.setStatus(0);
		chat.setToid("");
		System.out.println("---heart chat " +chat.toString());
		client.sendMsg(Base64.encode(chat.toString().getBytes()));
	}
}
