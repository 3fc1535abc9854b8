package appstate;

import android.content.Context;

import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import preferences.SessionPrefs;

/**
 * The app-wide state: the signed-in user and the preferences that keep it across starts.
 */
public class AppContainer {

	public Usuario user;
	public SessionPrefs preferences;

	/** flags: the first commit always passes 0; no flag is defined. */
	public AppContainer(int flags) {
	}

	public void save(Context context) {
		if (preferences == null) {
			preferences = new SessionPrefs(context);
		}
		preferences.save(user);
	}
}
