/*
 * Background service that starts a DownloadTask at once on each start command, then again every
 * ten minutes through a Handler on the main thread until it is destroyed.
 */
package com.valnoria.partiuunivates;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class MyService extends Service {
	/**
	 * 10 × 60 × 1000 = 600000 ms, which is ten minutes.
	 */
	private static final long INTERVALO = 10 * 60 * 1000;
	private Handler myHandler;
	
	private final Runnable verificar = new Runnable() {
		@Override
		public void run() {
			new DownloadTask(MyService.this).execute();
			myHandler.postDelayed(this, INTERVALO);
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		myHandler = new Handler();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clears any pending run first, so repeated starts don't stack parallel loops.
		myHandler.removeCallbacks(verificar);
		verificar.run();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		myHandler.removeCallbacks(verificar);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
