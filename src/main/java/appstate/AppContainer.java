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

	/**
	 * The constructor does not set preferences; assign it before calling save.
	 */
	public AppContainer(int flags) {
	}

	public void save(Context context) {
		preferences.save(user);
	}
}
