package fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * A screen that wants the intents ActivityMain receives (NFC tags) overrides onNewIntent.
 */
public class BaseFragment extends Fragment {

	/**
	 * Empty by default, so screens that ignore tags need not override.
	 */
	public void onNewIntent(Intent intent) {
	}
}
