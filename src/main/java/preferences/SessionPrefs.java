package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

/**
 * The session kept across starts in SharedPreferences: the fields hold what was last saved.
 */
public class SessionPrefs {

	public final SharedPreferences prefs;
	public String email;
	public String token;
	public int userID;
	public String nombre;
	public String apellido1;
	public String apellido2;

	public SessionPrefs(Context context) {
		// The file "session" is private to the app and is shared by every SessionPrefs made.
		prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		email = prefs.getString("email", null);
		token = prefs.getString("token", null);
		// 0 and null mean nothing was saved yet.
		userID = prefs.getInt("userID", 0);
		nombre = prefs.getString("nombre", null);
		apellido1 = prefs.getString("apellido1", null);
		apellido2 = prefs.getString("apellido2", null);
	}

	public void save(Usuario user) {
		email = user.email;
		token = user.token;
		userID = user.userID;
		nombre = user.nombre;
		apellido1 = user.apellido1;
		apellido2 = user.apellido2;
		// The fields are set first so readers see the new values at once. apply writes to disk in
		// the background. clave and the other profile fields are not kept.
		prefs.edit().putString("email", email).putString("token", token).putInt("userID", userID)
				.putString("nombre", nombre).putString("apellido1", apellido1).putString("apellido2", apellido2).apply();
	}
}
