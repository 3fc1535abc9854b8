package updates;

import com.google.android.gms.tasks.OnFailureListener;
import com.taltaro.paymastervirtual.actividades.splash.ActivitySplash;

/**
 * The store could not be asked (no Play Store, no network): the splash goes on to the main screen
 * after its delay.
 */
public class SplashFailureListener implements OnFailureListener {

	public final ActivitySplash splash;

	public SplashFailureListener(ActivitySplash splash) {
		this.splash = splash;
	}

	@Override
	public void onFailure(Exception e) {
		// Same path as "no update", so a store failure does not keep the app on the splash.
		ActivitySplash.scheduleLaunchMain(splash);
	}
}
