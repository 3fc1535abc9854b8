package app.nfc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import api.ApiEndpoints;
import app.nfc.recharge.AppContextProvider;
import app.nfc.recharge.CardKeys.TagConstants;
import card.StandInCard;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.StartApp;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.PaymasterServer;
import valreria.activation.ui.ActivarRecargaFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Shadow.class)
public class ActivarRecargaTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets an empty server.
     */
    final PaymasterServer server = new PaymasterServer();
    ActivityController<ActivityMain> main;
    Usuario user;

    @Before
    public void signIn() throws Exception {
        server.start();
        server.addAccount("ana@example.com", "secreto1", true);
        // The shared instance is cleared first so that no listener or saved user from an earlier
        // test carries over.
        AppContextProvider.instance = null;
        AppContextProvider.getInstance().context = RuntimeEnvironment.getApplication();
        // Login comes before the activity is built, so ActivityMain starts with a signed-in user.
        login();
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain.current.showScreen(1, null);
        StartApp.until(() -> true);
    }

    /** What LoginFragment does on success. */
    void login() throws Exception {
        JsonObject r = post(ApiEndpoints.LOGIN, "{\"email\":\"ana@example.com\",\"clave\":\"" + new ApiEndpoints().encrypt("secreto1") + "\"}");
        user = MyApplication.container.user;
        user.userID = r.get("userID").getAsInt();
        user.token = r.get("access_token").getAsString();
        AppContextProvider.getInstance().saveUserId(user.userID);
    }

    @After
    public void stop() {
        server.stop();
    }

    static JsonObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // HttpURLConnection throws from getInputStream for status 400 and up, so those bodies are
        // read from the error stream. Both kinds must be JSON objects.
        return JsonParser.parseReader(new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream())).getAsJsonObject();
    }

    static StandInCard v2(long number, int endYear) {
        return StandInCard.transGCv2(number, endYear);
    }

    /** Holds the card to the activation screen; returns its final title and texts, once its countdown closed it. */
    String tap(StandInCard card) throws InterruptedException {
        ActivityMain.current.showScreen(2, null);
        StartApp.until(() -> true);
        main.newIntent(card.tap());
        ActivarRecargaFragment f = (ActivarRecargaFragment) top();
        // A set countdown means the outcome is on screen, so the texts are read before it runs
        // out.
        StartApp.until(() -> f.countDownTimer != null);
        // Visibility 0 is View.VISIBLE. The card number is appended only while shown, and "----"
        // is what the screen shows when the card was not read.
        String shown = f.titleText.getText() + " / " + f.infoText.getText() + (f.cardNumberText.getVisibility() == 0 ? " / " + f.cardNumberText.getText() : "");
        // 12 s of looper time lets the countdown close the screen. After that the fragment must be
        // gone and keep-screen-on cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(top() instanceof ActivarRecargaFragment);
        assertEquals(0, main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return shown;
    }

    Fragment top() {
        List<Fragment> all = main.get().getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    @Test
    public void activatesRechargeAndReportsEachOutcome() throws Exception {
        StandInCard card = v2(4242, 99);
        byte[] recharged = card.recharged();
        // The data becomes 80 upper-case hex digits, zero-padded, so leading zero bytes survive.
        // Signum 1 keeps a high first bit from making the number negative.
        String hex = String.format("%080X", new BigInteger(1, recharged));
        String id = server.addRecharge("4242", "TransGCv2", 17, "10.00", Map.of("1", hex));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // upper-cases i to a dotted capital I
        try {
            // The texts must match exactly even where upper-casing follows the default locale.
            assertEquals("Recarga activada / Acerque la tarjeta al tel\u00e9fono / Tarjeta 4242", tap(card));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("activada", server.rechargeState(id));
        // File 1 is longer than the written data, so only its first 40 bytes must equal the
        // recharge.
        assertArrayEquals(recharged, Arrays.copyOf(card.app("6E0000").file(1), 40));

        String error = "No se pudo activar la recarga / ";
        // The same card again: its recharge is already activated, so none is pending.
        assertEquals(error + "Sin recarga pendiente / Tarjeta 4242", tap(card));
        assertEquals(error + "Tarjeta desconocida / Tarjeta ----", tap(new StandInCard(1)));
        assertEquals(error + "TituloVigente: A\u00f1o Fin / Tarjeta 2", tap(v2(2, 20)));
        StandInCard otherKey = v2(3, 99);
        // With one key of the application changed, the read fails and no card number is shown.
        otherKey.app("6E0000").key(10, TagConstants.closingKey);
        assertEquals(error + "Error de lectura de la tarjeta / Tarjeta ----", tap(otherKey));
        assertEquals(error + "La tarjeta no tiene recargas pendientes / Tarjeta 4", tap(v2(4, 99)));
        server.addRecharge("5", "TransGCv2", 17, "5.00", Map.of());
        // Asking for card 5's recharge info first makes its tap report a recharge already awaiting
        // activation.
        post(String.format(ApiEndpoints.rechargeInfoUrl, user.userID, user.token), "{\"tarjetaID\":\"5\"}");
        assertEquals(error + "La tarjeta tiene una recarga pendiente de activar / Tarjeta 5", tap(v2(5, 99)));
        StandInCard worn = v2(6, 99);
        // This card accepts writes without keeping them, so checking file 1 fails. The recharge
        // stays pending and the server records the error text.
        worn.keepsWrites = false;
        id = server.addRecharge("6", "TransGCv2", 17, "5.00", Map.of("1", hex));
        assertEquals(error + "No se pudo activar la recarga / Tarjeta 6", tap(worn));
        assertEquals("pendiente", server.rechargeState(id));
        assertEquals("Verificaci\u00f3n fallida: fichero 1", server.rechargeResult(id).get("app_err_str").getAsString());

        server.expireSession("ana@example.com");
        assertEquals(error + "Error de comunicaci\u00f3n con el servidor / Tarjeta 7", tap(v2(7, 99)));
        assertTrue(top().getClass().getSimpleName(), top().getClass().getSimpleName().startsWith("Login"));
        // With the server down the message is the same. showScreen(1) first leaves the login
        // screen, and the final start gives @After a running server to stop.
        server.stop();
        ActivityMain.current.showScreen(1, null);
        assertEquals(error + "Error de comunicaci\u00f3n con el servidor / Tarjeta 8", tap(v2(8, 99)));
        server.start();
    }

    @Test
    public void storedResultIsSentAgain() throws Exception {
        AppContextProvider provider = AppContextProvider.getInstance();
        List<Integer> results = new ArrayList<>();
        // The listener records every result code the provider reports, in order.
        provider.listener = results::add;
        String id = server.addRecharge("9", "TransGCv2", 17, "5.00", Map.of());
        post(String.format(ApiEndpoints.rechargeInfoUrl, user.userID, user.token), "{\"tarjetaID\":\"9\"}");
        Recarga r = new Recarga();
        r.setIdRecarga(id);
        r.setUserID(user.userID);
        r.setResultado_operacion(Recarga.RESULTADO_OPERACION_OK);
        provider.saveHistory(r);
        // no reply: kept, sent again 15 s later
        server.stop();
        // True while a stored result for that user id waits to be sent.
        assertTrue(provider.resumeIfMatches(user.userID));
        StartApp.until(() -> results.size() == 1);
        server.start();
        // The retry fires 15 s of looper time later. By then the server is up again, so the second
        // send is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        StartApp.until(() -> results.size() == 2);
        assertEquals(Arrays.asList(2, 3), results);
        assertEquals("activada", server.rechargeState(id));
        assertFalse(provider.resumeIfMatches(user.userID));
        // 401 keeps it; "estado" 601 (already recorded) counts as accepted
        provider.saveHistory(r);
        server.expireSession("ana@example.com");
        assertTrue(provider.resumeIfMatches(user.userID));
        StartApp.until(() -> results.size() == 3);
        assertTrue(provider.resumeIfMatches(user.userID + 1));
        login();
        StartApp.until(() -> results.size() == 4);
        assertEquals(Arrays.asList(2, 3, 1, 3), results);
        assertFalse(provider.resumeIfMatches(user.userID));
    }
}
