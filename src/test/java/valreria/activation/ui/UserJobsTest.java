package valreria.activation.ui;

import static com.taltaro.paymastervirtual.StartApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiEndpoints;
import app.account.*;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PaymasterServer;

/** Main menu, profile, its edit, password change, recharge history; from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	static final String EMAIL = "ana@x.es";
	final PaymasterServer server = new PaymasterServer();
	Activity app;

	@Before
	public void start() throws Exception {
		// Started before launch so that the app's first requests reach it.
		server.start();
		server.addAccount(EMAIL, "secreto1", true);
		app = launch(3);
		// Every test starts logged in, on the main menu.
		logIn();
	}

	@After
	public void stop() {
		server.stop();
	}

	void logIn() throws InterruptedException {
		type(app, "activityIniciarSesion_etEmail", EMAIL);
		type(app, "activityIniciarSesion_etClave", "secreto1");
		open("activityIniciarSesion_bLoguear", MainMenuFragment.class);
	}

	Fragment open(String button, Class<?> screen) throws InterruptedException {
		view(app, button).performClick();
		// Waits until the screen is in front and also resumed, so that later clicks reach live
		// views.
		until(() -> screen.isInstance(front(app)) && front(app).isResumed());
		return front(app);
	}

	String text(String id) {
		return ((TextView) view(app, id)).getText().toString();
	}

	Usuario user() {
		return MyApplication.container.user;
	}

	void pickDate(int year, int month, int day) throws InterruptedException {
		view(app, "activityModificarPerfilUsuario_etFecha").performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		until(() -> !picker.isShowing());
	}

	void profile() throws InterruptedException {
		open("fragmentMenuPrincipal_bPerfil", ProfileFragment.class);
		// The profile loads asynchronously; the name field stays empty until the data arrives.
		until(() -> text("activitySplash_tTitulo").length() > 0);
	}

	@Test
	public void mainMenuOpensItsScreens() throws Exception {
		open("fragmentMenuPrincipal_bActivarRecarga", ActivarRecargaFragment.class);
		step(app, "back");
		open("fragmentMenuPrincipal_bHistorial", ActivationHistoryFragment.class);
		step(app, "back");
		open("fragmentMenuPrincipal_bPerfil", ProfileFragment.class);
	}

	@Test
	public void profileShowsTheUserAndOpensEditAndPassword() throws Exception {
		profile();
		// Names are shown in upper case, and the date as dd/MM/yyyy.
		assertEquals("ANA|PEREZ GIL|12345678Z|ana@x.es|600111222|05/03/1990|Calle Mayor 1, 35001", String.join("|", text("activitySplash_tTitulo"),
				text("user_lastname"), text("oficial_documentation"), text("user_email"), text("number_of_user"), text("birth_day"), text("direction")));
		// a profile without second surname nor tax id
		new LoadProfileCallback((ProfileFragment) front(app), null).onResponse(new JSONObject("{\"nombre\":\"Eva\",\"apellido1\":\"Ruiz\"}"));
		// With no second surname the surname keeps a trailing space, and the missing tax id shows
		// as empty.
		assertEquals("EVA|RUIZ |", text("activitySplash_tTitulo") + "|" + text("user_lastname") + "|" + text("oficial_documentation"));
		open("edit_fields", EditProfileFragment.class);
		step(app, "back");
		open("change_password", ChangePasswordFragment.class);
	}

	@Test
	public void editProfileSavesAndGoesBack() throws Exception {
		profile();
		open("edit_fields", EditProfileFragment.class);
		assertEquals("Ana Perez 05/03/1990 35001", text("activityModificarPerfilUsuario_etNombre") + " " + text("activityModificarPerfilUsuario_etApellido1")
				+ " " + text("activityModificarPerfilUsuario_etFecha") + " " + text("activityModificarPerfilUsuario_etCP"));
		// The month is zero-based: 6 is July, shown as 20/07/1991.
		pickDate(1991, 6, 20);
		assertEquals("20/07/1991", text("activityModificarPerfilUsuario_etFecha"));
		type(app, "activityModificarPerfilUsuario_etTelefono", "699000111");
		view(app, "activityModificarPerfilUsuario_bGuardar").performClick();
		until(() -> dialog() != null);
		assertEquals(app.getString(R.string.guardar_cambios), dialog());
		// The server receives the date as yyyy-MM-dd, and the user held in the container is
		// updated to match.
		assertEquals("699000111 1991-07-20", server.get(EMAIL, "telefono") + " " + server.get(EMAIL, "fecha_nacimiento"));
		assertEquals("699000111 1991-07-20", user().telefono + " " + user().fecha_nacimiento);
		step(app, "dialog ok");
		assertTrue(front(app) instanceof ProfileFragment);
		assertEquals("699000111 20/07/1991", text("number_of_user") + " " + text("birth_day"));
	}

	@Test
	public void changePasswordSavesTheNewKeyAndGoesBack() throws Exception {
		profile();
		ChangePasswordFragment change = (ChangePasswordFragment) open("change_password", ChangePasswordFragment.class);
		type(app, "activityModificarClaveUsuario_tetViejaClave", "secreto1");
		type(app, "activityModificarClaveUsuario_tetNuevaClave", "nueva123");
		view(app, "activityModificarClaveUsuario_bCambiar").performClick();
		until(() -> dialog() != null);
		assertEquals(app.getString(R.string.clave_modificada), dialog());
		// The progress dialog must have been shown while the request ran.
		assertTrue(ShadowDialog.getShownDialogs().contains(change.progressController));
		// The server stores the encrypted key, and the user copy holds the same value.
		assertEquals(new ApiEndpoints().encrypt("nueva123"), server.get(EMAIL, "clave"));
		assertEquals(server.get(EMAIL, "clave"), user().clave);
		step(app, "dialog ok");
		assertTrue(front(app) instanceof ProfileFragment);
	}

	/** What the app's activation does on the server: takes the card's recharge, reports it done. */
	void activate(String card, String titulo) throws Exception {
		String id = server.addRecharge(card, titulo, 7, "10.00", Map.of());
		post(ApiEndpoints.rechargeInfoUrl, "{\"tarjetaID\":\"" + card + "\",\"appID\":\"test\"}");
		post(ApiEndpoints.rechargeResultUrl, "{\"idRecarga\":\"" + id + "\",\"resultado_operacion\":1}");
	}

	void post(String url, String body) throws Exception {
		// The URL templates take userID, then token.
		HttpURLConnection c = (HttpURLConnection) new URL(String.format(url, user().userID, user().token)).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// getResponseCode sends the request, so each post has finished before the next one starts.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void historyListsTheActivatedRecharges() throws Exception {
		ActivationHistoryFragment history = (ActivationHistoryFragment) open("fragmentMenuPrincipal_bHistorial", ActivationHistoryFragment.class);
		until(() -> history.activaciones != null);
		// With no activations, the empty text is visible.
		assertEquals(View.VISIBLE, view(app, "fragmentHistorialActivaciones_tvVacio").getVisibility());
		step(app, "back");
		activate("123456789", "Bono 10 viajes");
		open("fragmentMenuPrincipal_bHistorial", ActivationHistoryFragment.class);
		RecyclerView list = (RecyclerView) view(app, "fragmentHistorialActivaciones_lista");
		until(() -> list.getChildCount() == 1);
		String row = screen(app);
		assertTrue(row, row.contains("Bono 10 viajes") && row.contains("123456789") && !row.contains(app.getString(R.string.fragmentHistorialActivaciones_tvVacio)));
	}

	@Test
	public void expiredSessionEndsOnTheLoginScreen() throws Exception {
		// Every step but the last only navigates. The last step runs after the session has
		// expired.
		String[][] paths = {{"fragmentMenuPrincipal_bPerfil"}, {"fragmentMenuPrincipal_bHistorial"},
				{"fragmentMenuPrincipal_bPerfil", "edit_fields", "activityModificarPerfilUsuario_bGuardar"},
				{"fragmentMenuPrincipal_bPerfil", "change_password", "activityModificarClaveUsuario_bCambiar"}};
		for (String[] path : paths) {
			for (int i = 0; i < path.length - 1; i++) {
				step(app, "click " + path[i]);
			}
			// The password form needs valid input, or no request is sent.
			if (front(app) instanceof ChangePasswordFragment) {
				type(app, "activityModificarClaveUsuario_tetViejaClave", "secreto1");
				type(app, "activityModificarClaveUsuario_tetNuevaClave", "nueva123");
			}
			server.expireSession(EMAIL);
			open(path[path.length - 1], LoginFragment.class);
			assertEquals(String.join(">", path), app.getString(R.string.sesion_caducada_mensaje), dialog());
			step(app, "dialog ok");
			// Logging in again puts the next path back on the main menu.
			logIn();
		}
	}

	@Test
	public void formsCheckTheirFieldsInOrder() throws Exception {
		profile();
		open("edit_fields", EditProfileFragment.class);
		// The fields are checked in this order. Each click shows an error only on the first field
		// that fails.
		String[] layouts = {"Nombre", "Apellido1", "Fecha", "Telefono"};
		type(app, "activityModificarPerfilUsuario_etNombre", "");
		type(app, "activityModificarPerfilUsuario_etApellido1", "");
		type(app, "activityModificarPerfilUsuario_etTelefono", "");
		for (int i = 0; i < layouts.length; i++) {
			view(app, "activityModificarPerfilUsuario_bGuardar").performClick();
			for (int j = 0; j < layouts.length; j++) {
				// An invalid date gets its own message; the other fields get the "required" one.
				assertEquals(layouts[j], i != j ? null : app.getString(i == 2 ? R.string.error_field_date : R.string.error_field_required),
						error(app, "activityModificarPerfilUsuario_et" + layouts[j] + "Layout"));
			}
			if (i == 2) {
				pickDate(1991, 6, 20);
			} else {
				type(app, "activityModificarPerfilUsuario_et" + layouts[i], "Eva");
			}
			if (i == 1) {
				// The date field starts with a valid date, so it gets a future one. That way the
				// date check fails at i == 2.
				pickDate(2100, 0, 1); // a date yet to come
			}
		}
		// The last click still fails on the phone, so nothing is saved.
		assertEquals("600111222", server.get(EMAIL, "telefono"));
		step(app, "back");
		open("change_password", ChangePasswordFragment.class);
		view(app, "activityModificarClaveUsuario_bCambiar").performClick();
		assertEquals(app.getString(R.string.error_invalid_password), error(app, "activityModificarClaveUsuario_tilViejaClave"));
		type(app, "activityModificarClaveUsuario_tetViejaClave", "secreto1");
		// "corta" is refused as a new key while the old one is now accepted.
		type(app, "activityModificarClaveUsuario_tetNuevaClave", "corta");
		view(app, "activityModificarClaveUsuario_bCambiar").performClick();
		assertNull(error(app, "activityModificarClaveUsuario_tilViejaClave"));
		assertEquals(app.getString(R.string.error_invalid_password), error(app, "activityModificarClaveUsuario_tilNuevaClave"));
		// The refused attempts leave the stored key unchanged.
		assertEquals(new ApiEndpoints().encrypt("secreto1"), server.get(EMAIL, "clave"));
	}

	@Test
	public void serverRefusalsShowTheirDialogs() throws Exception {
		profile();
		open("change_password", ChangePasswordFragment.class);
		// These are a wrong current key, a new key equal to the old one, and then no server at
		// all.
		String[][] tries = {{"otra1234", "nueva123"}, {"secreto1", "secreto1"}, {"secreto1", "nueva123"}};
		int[] shown = {R.string.activityModificarClave_error_607, R.string.activityModificarClave_error_608, R.string.error_generico_servidor};
		for (int i = 0; i < tries.length; i++) {
			if (i == 2) {
				server.stop(); // no answer at all
			}
			type(app, "activityModificarClaveUsuario_tetViejaClave", tries[i][0]);
			type(app, "activityModificarClaveUsuario_tetNuevaClave", tries[i][1]);
			view(app, "activityModificarClaveUsuario_bCambiar").performClick();
			until(() -> dialog() != null);
			assertEquals(app.getString(shown[i]), dialog());
			step(app, "dialog ok");
		}
		((FragmentActivity) app).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ActivationHistoryFragment history = (ActivationHistoryFragment) open("fragmentMenuPrincipal_bHistorial", ActivationHistoryFragment.class);
		until(() -> dialog() != null);
		assertEquals(app.getString(R.string.error_generico_servidor), dialog());
		// When the load fails, the history shows the empty text and hides the progress view.
		assertEquals(View.VISIBLE, history.emptyText.getVisibility());
		assertEquals(View.GONE, history.progressView.getVisibility());
	}
}
