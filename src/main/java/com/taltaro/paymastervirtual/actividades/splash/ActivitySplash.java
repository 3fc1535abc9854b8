/*
 * Shows the splash layout and asks the Play Core AppUpdateManager for update info, handing success
 * and failure to listener objects on the main thread. scheduleLaunchMain posts launchMainRunnable,
 * which opens ActivityMain and finishes the splash; onDestroy removes it if it is still pending.
 */
package com.taltaro.paymastervirtual.actividades.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import updates.SplashSuccessListener;
import updates.SplashFailureListener;

public class ActivitySplash extends Activity {

	public Handler handler;

	public final Runnable launchMainRunnable = () -> {
		Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
		startActivity(intent);
		finish(); // Cerrar el SplashActivity
	};

	// Lanza la actividad principal tras una breve espera
	public static void scheduleLaunchMain(ActivitySplash splash) {
		// Relies on handler having been created in onCreate; the launch runs 2000 ms after this
		// call.
		splash.handler.postDelayed(splash.launchMainRunnable, 2000L);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		handler = new Handler();

		// Verificar actualizaciones pendientes
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SplashSuccessListener(this, appUpdateManager));
		appUpdateInfoTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, new SplashFailureListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the result for request code 955 is not RESULT_OK, the splash closes, and onDestroy
		// then cancels any pending launch.
		if (requestCode == 955 && resultCode != RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Eliminar callbacks pendientes
		handler.removeCallbacks(launchMainRunnable);
		super.onDestroy();
	}
}
