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

	public SessionPrefs(Context context) {
		prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		email = prefs.getString("email", null);
		token = prefs.getString("token", null);
		userID = prefs.getInt("userID", 0);
		nombre = prefs.getString("nombre", null);
	}

	public void save(Usuario user) {
		email = user.email;
		token = user.token;
		userID = user.userID;
		nombre = user.nombre;
		prefs.edit().putString("email", email).putString("token", token).putInt("userID", userID)
				.putString("nombre", nombre).apply();
	}
}
