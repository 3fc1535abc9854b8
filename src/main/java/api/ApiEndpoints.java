package api;

import android.util.Patterns;

import com.taltaro.paymastervirtual.Constantes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's endpoints and the form checks. configure(development) builds the URLs on
 * Constantes.URL_BASE_DES (true) or URL_BASE_PROD (false); the system property
 * "paymaster.api.base" replaces that host when set (a local server on this machine).
 * Formats with two %s take the user id first and the token second.
 */
public class ApiEndpoints {

	/**
	 * When this system property is set, it replaces the build's host for every URL, so all
	 * requests can go to another server without a rebuild.
	 */
	public static final String BASE_PROPERTY = "paymaster.api.base";

	public static String LOGIN, USER_INFO, PROFILE_URL, UPDATE_PROFILE_URL, CHANGE_PASSWORD;
	public static String recoverPassword, registration, verifyUser, requestVerificationCode;
	public static String rechargeHistoryUrl, rechargeInfoUrl, rechargeResultUrl;

	/**
	 * Call this before any URL field is read: until then every field is null, and String.format on
	 * a null format throws.
	 */
	public static void configure(boolean development) {
		String base = System.getProperty(BASE_PROPERTY, development ? Constantes.URL_BASE_DES : Constantes.URL_BASE_PROD);
		if (!base.endsWith("/")) {
			base += "/";
		}
		LOGIN = base + "usuarios/login";                                  // POST {email, clave}
		USER_INFO = base + "usuarios/%s?token=%s";                        // GET
		// This is the same format as USER_INFO, taking the user id and then the token.
		PROFILE_URL = USER_INFO;
		UPDATE_PROFILE_URL = base + "usuarios/%s/perfil?token=%s";       // PUT
		CHANGE_PASSWORD = base + "usuarios/%s/clave?token=%s";            // PUT {email, clave, clave_nueva}
		recoverPassword = base + "usuarios/recuperar_clave";              // POST {email}
		registration = base + "usuarios";                                 // POST
		verifyUser = base + "usuarios/verificar";                         // POST {email, clave, codigo}
		requestVerificationCode = base + "usuarios/verificar/codigo";     // POST {email, clave}
		rechargeHistoryUrl = base + "usuarios/%s/recargas?token=%s";      // GET
		rechargeInfoUrl = base + "usuarios/%s/recargas/pendiente?token=%s"; // POST {tarjetaID, appID}
		rechargeResultUrl = base + "usuarios/%s/recargas/resultado?token=%s"; // POST
	}

	public boolean isInvalidEmail(String email) {
		return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A key is valid with at least 6 characters. */
	public boolean isInvalidPassword(String password) {
		// Exactly 6 characters is valid; null counts as invalid.
		return password == null || password.length() < 6;
	}

	/** dd-MM-yyyy, a real day, not in the future. */
	public boolean isInvalidDate(String date) {
		// SimpleDateFormat keeps state between calls, so a new one is made per call rather than
		// shared.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		// With leniency off, "31-02-2024" is rejected instead of rolling over into March.
		format.setLenient(false);
		try {
			// The regex also rejects "1-1-2020" and trailing text, which parse alone would accept.
			// Today parses to midnight and so still passes.
			return date == null || !date.matches("\\d{2}-\\d{2}-\\d{4}") || format.parse(date).after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	/** One-way form of the key that is sent and stored: SHA-256, lowercase hex. */
	public String encrypt(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			// A null password throws here. The result is always 64 hex characters, and the same
			// key always gives the same string.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
