package updates;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.taltaro.paymastervirtual.actividades.splash.ActivitySplash;

/**
 * The store answered: an available update starts the store's immediate update flow (its result
 * comes back to the splash as request 955); in every other case the splash goes on to the main
 * screen after its delay.
 */
public class SplashSuccessListener implements OnSuccessListener<AppUpdateInfo> {

	public final ActivitySplash splash;
	public final AppUpdateManager manager;

	public SplashSuccessListener(ActivitySplash splash, AppUpdateManager manager) {
		this.splash = splash;
		this.manager = manager;
	}

	@Override
	public void onSuccess(AppUpdateInfo info) {
		boolean started = false;
		// Both must hold: an update that only allows the flexible flow goes on to the main screen.
		if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
			try {
				// 955 must equal the request code the splash checks in its result. A false return
				// means the flow did not start.
				started = manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, splash, 955);
			} catch (IntentSender.SendIntentException e) {
				// started stays false, so the splash still moves on below.
				e.printStackTrace();
			}
		}
		if (!started) {
			ActivitySplash.scheduleLaunchMain(splash);
		}
	}
}
