package listeners;

import android.view.View;

import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import ui.DialogHelper;

/**
 * A tap on the toolbar title shows the app's version.
 */
public class TitleClickListener implements View.OnClickListener {

	public final ActivityMain activity;

	public TitleClickListener(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// versionName fills the version string's argument. The toast uses the long duration.
		DialogHelper.getInstance().showToast(activity.getString(R.string.version, activity.versionName), activity);
	}
}
