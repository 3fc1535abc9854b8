package app.account;

import static com.taltaro.paymastervirtual.StartApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.ApiEndpoints;
import network.ApiRequest;
import server.PaymasterServer;
import valreria.activation.ui.MainMenuFragment;

/** The account jobs from the app's start (StartApp) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * View id prefixes: login screen, registration screen, verify screen, recovery dialog.
	 */
	static final String LG = "activityIniciarSesion_", RG = "activityRegistroUsuario_", VF = "fragmentVerificarUsuario_", RC = "dialogRecuperarClave_";
	/** The registration form in its check order: field, good value[, bad value, its error]. */
	static final String[][] FORM = {{"etNombre", "Ana"}, {"etApellido1", "Perez"}, {"etnif", "12345678z"}, {"etTelefono", "600111222"},
			{"etFecha", "1990-03-05", "2099-01-01", "error_field_date"}, {"etDireccion", "Calle Mayor 1"}, {"etCP", "35001"},
			{"etEmail", "a@b.es", "ab", "error_invalid_email"}, {"etClave", "secreto1", "abc", "error_invalid_password"}};

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty server.
	 */
	final PaymasterServer server = new PaymasterServer();
	Activity app;

	@Before
	public void start() throws Exception {
		// Started before the app so its first requests reach it.
		server.start();
		app = launch(3);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginOpensTheMainMenuWithTokenAndProfile() throws Exception {
		server.addAccount("a@b.es", "secreto1", true);
		login("a@b.es", "secreto1");
		assertTrue(front(app) instanceof MainMenuFragment);
		Usuario user = (Usuario) MyApplication.container.user;
		assertEquals(server.get("a@b.es", "token"), user.token);
		assertEquals("Ana", user.nombre);
	}

	@Test
	public void loginFailures() throws Exception {
		// With both fields empty, only the email's error is checked: it is the first one the form
		// flags.
		tap(LG + "bLoguear");
		assertEquals(text("error_field_required"), error(app, LG + "etEmailLayout"));
		type(app, LG + "etEmail", "a@b.es");
		tap(LG + "bLoguear");
		// An empty key gets the invalid-password error, not the required one.
		assertEquals(text("error_invalid_password"), error(app, LG + "etClaveLayout"));
		login("ab", "secreto1");
		assertEquals(text("error_invalid_email"), error(app, LG + "etEmailLayout"));
		// Unknown account: the generic server dialog.
		login("z@b.es", "secreto1");
		failedWith("error_generico_servidor");
		server.addAccount("a@b.es", "secreto1", true);
		// The first wrong key gives the generic dialog; the third in a row answers 606.
		login("a@b.es", "wrong11");
		failedWith("error_generico_servidor");
		login("a@b.es", "wrong11");
		login("a@b.es", "wrong11");
		failedWith("activityIniciarSesion_error_606");
		// 605: the verify screen gets the email and key, so it can ask for a code.
		server.addAccount("n@b.es", "secreto1", false);
		login("n@b.es", "secreto1");
		// Unverified account (605): the login goes to the verify screen.
		assertTrue(front(app) instanceof VerifyUserFragment);
		go("click " + VF + "bSolicitarCodigo");
		// server.mail holds the last code or key mailed to an address.
		assertNotNull(server.mail.get("n@b.es"));
	}

	@Test
	public void recoverPasswordMailsANewKey() throws Exception {
		server.addAccount("a@b.es", "secreto1", true);
		go("click " + LG + "tRecuperar");
		type(app, RC + "etEmail", "a@b.es");
		go("click " + RC + "bRestablecer");
		// Success: the message dialog is shown.
		assertEquals(text("activityRecuperarClaveUsuario_ok"), dialog());
		// The loading spinner was shown during the request.
		assertTrue(ShadowDialog.getShownDialogs().contains(((LoginFragment) front(app)).recoverDialog.loadingIndicator));
		// The recovery dialog has closed, so its field is gone.
		assertNull(view(app, RC + "etEmail"));
		// The server stores the encrypted form of the key it mailed.
		assertEquals(new ApiEndpoints().encrypt(server.mail.get("a@b.es")), server.get("a@b.es", "clave"));
	}

	@Test
	public void recoverPasswordFailures() throws Exception {
		tap(LG + "tRecuperar");
		tap(RC + "bRestablecer");
		assertEquals(text("error_field_required"), error(app, RC + "etEmailLayout"));
		type(app, RC + "etEmail", "ab");
		tap(RC + "bRestablecer");
		assertEquals(text("error_invalid_email"), error(app, RC + "etEmailLayout"));
		type(app, RC + "etEmail", "z@b.es");
		go("click " + RC + "bRestablecer");
		// Unknown email gives its own message, not the generic one.
		assertEquals(text("recuperar_email_inexistente_mensaje"), dialog());
		go("dialog ok");
		// After Aceptar the recovery dialog is still open for another try.
		assertNotNull(view(app, RC + "etEmail"));
	}

	@Test
	public void registerShowsItsDialogThenTheVerifyScreen() throws Exception {
		register();
		assertEquals(text("activityRegistroUsuario_registro_ok_descripcion"), dialog());
		// The NIF reaches the server upper-cased: "12345678z" becomes "12345678Z".
		assertEquals("12345678Z", server.get("a@b.es", "nif"));
		assertEquals("1990-03-05", server.get("a@b.es", "fecha_nacimiento"));
		// "wait 4" lets the delay before the verify screen pass.
		go("dialog ok", "wait 4");
		assertEquals("a@b.es", ((VerifyUserFragment) front(app)).email);
	}

	@Test
	public void registrationChecksInFormOrder() throws Exception {
		// The existing account makes the complete form answer 600.
		server.addAccount("a@b.es", "secreto1", true);
		go("click " + LG + "bRegistrarse");
		for (String[] f : FORM) {
			tap(RG + "bcrear");
			// Each empty field is flagged in FORM order. The key's error is invalid_password
			// rather than required.
			assertEquals(f[0], text(f[0].equals("etClave") ? "error_invalid_password" : "error_field_required"), error(app, RG + f[0] + "Layout"));
			// Fields with a bad value also check their own error before the good value goes in.
			if (f.length > 2) {
				fill(f[0], f[2]);
				tap(RG + "bcrear");
				assertEquals(f[0], text(f[3]), error(app, RG + f[0] + "Layout"));
			}
			fill(f[0], f[1]);
		}
		tap(RG + "bcrear");
		// Unaccepted conditions only show a toast; nothing is sent.
		assertEquals(text("activityRegistroUsuario_condiciones"), ShadowToast.getTextOfLatestToast());
		tap(RG + "cbCondiciones");
		go("click " + RG + "bcrear");
		assertEquals(text("activityRegistroUsuario_error_600"), dialog());
		// After the 600 dialog the button is enabled again for another try.
		assertTrue(view(app, RG + "bcrear").isEnabled());
		// The stand-in refuses (601) only what the form already refuses: its answer goes straight to the handler.
		new RegistroErrorHandler((UserRegistrationFragment) front(app), new ApiRequest(ApiEndpoints.registration)).onErrorResponse(
				new VolleyError(new NetworkResponse(400, "{\"estado\":601}".getBytes(), false, 0, new ArrayList<>())));
		assertEquals(text("activityRegistroUsuario_error_601"), dialog());
	}

	@Test
	public void verifiedAccountReturnsToLoginWithItsEmail() throws Exception {
		register();
		go("dialog ok", "wait 4", "click " + VF + "bSolicitarCodigo");
		assertEquals(text("activityVerificarUsuario_ok__solicitar_clave_verificacion"), dialog());
		go("dialog ok");
		// The code is the one the server mailed.
		type(app, VF + "etCodigo", server.mail.get("a@b.es"));
		go("click " + VF + "bVerificar");
		assertTrue(front(app) instanceof LoginFragment);
		assertEquals("a@b.es", ((EditText) view(app, LG + "etEmail")).getText().toString());
		assertEquals("true", server.get("a@b.es", "verified"));
	}

	@Test
	public void verificationCodes() throws Exception {
		server.addAccount("a@b.es", "secreto1", false);
		login("a@b.es", "secreto1");
		tap(VF + "bVerificar");
		assertEquals(text("error_field_required"), error(app, VF + "etCodigoLayout"));
		go("click " + VF + "bSolicitarCodigo", "dialog ok");
		type(app, VF + "etCodigo", "abc");
		go("click " + VF + "bVerificar");
		assertEquals(text("activityVerificarUsuario_error_603"), dialog());
		go("dialog ok");
		// An expired code answers 604.
		server.expireCode("a@b.es");
		type(app, VF + "etCodigo", server.mail.get("a@b.es"));
		go("click " + VF + "bVerificar");
		assertEquals(text("activityVerificarUsuario_error_604"), dialog());
		// 404 and the rest (602, a wrong key): the generic dialog, for both requests.
		for (String email : new String[] {"z@b.es", "a@b.es"}) {
			Bundle args = new Bundle();
			args.putString("email", email);
			args.putString("clave", "x");
			ActivityMain.current.showScreen(6, args);
			go("dialog ok");
			type(app, VF + "etCodigo", "123456");
			go("click " + VF + "bVerificar");
			// Both addresses end on the generic dialog, for verifying and for asking a code.
			assertEquals(email, text("error_generico_servidor"), dialog());
			go("dialog ok", "click " + VF + "bSolicitarCodigo");
			assertEquals(email, text("error_generico_servidor"), dialog());
		}
		// None of the failed tries verified the account.
		assertEquals("false", server.get("a@b.es", "verified"));
	}

	@Test
	public void nextStartRestoresTheSavedUser() throws Exception {
		int id = server.addAccount("a@b.es", "secreto1", true);
		login("a@b.es", "secreto1");
		// Calling onCreate again stands for a new start; SharedPreferences keep their content.
		RuntimeEnvironment.getApplication().onCreate();
		app = launch(3);
		assertEquals("a@b.es", ((EditText) view(app, LG + "etEmail")).getText().toString());
		assertEquals(id, ((Usuario) MyApplication.container.user).userID);
		// The saved surnames come back from the stored session.
		assertEquals("Perez Gil", ((Usuario) MyApplication.container.user).apellido1 + " " + ((Usuario) MyApplication.container.user).apellido2);
	}

	void go(String... steps) throws InterruptedException {
		for (String step : steps) {
			step(app, step);
		}
	}

	/** A click the app answers without the server. */
	void tap(String id) {
		// Answered on the main looper alone; idle runs what the click posted.
		view(app, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void fill(String field, String value) throws InterruptedException {
		// The date field opens a picker, which the "date" step fills.
		if (field.equals("etFecha")) {
			tap(RG + field);
			go("date " + value);
		} else {
			type(app, RG + field, value);
		}
	}

	void register() throws InterruptedException {
		go("click " + LG + "bRegistrarse");
		for (String[] f : FORM) {
			fill(f[0], f[1]);
		}
		tap(RG + "cbCondiciones");
		go("click " + RG + "bcrear");
	}

	void login(String email, String key) throws InterruptedException {
		type(app, LG + "etEmail", email);
		type(app, LG + "etClave", key);
		go("click " + LG + "bLoguear");
	}

	/** The dialog shows the message, and after Aceptar the login form is usable again. */
	void failedWith(String message) throws InterruptedException {
		assertEquals(text(message), dialog());
		go("dialog ok");
		assertEquals(View.VISIBLE, view(app, LG + "bLoguear").getVisibility());
		assertTrue(view(app, LG + "etEmail").isEnabled() && view(app, LG + "tRecuperar").isEnabled());
	}

	String text(String name) {
		// Looks string resources up by name, so tests can name them as FORM does.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

}
