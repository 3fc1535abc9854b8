package app.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;
import com.taltaro.paymastervirtual.nfc.modelo.Titulos;

import api.ApiEndpoints;
import app.nfc.recharge.AppContextProvider;
import app.nfc.recharge.CallbackRunner;
import app.nfc.recharge.CardRegistry;
import app.nfc.recharge.ResponseHandler;
import app.nfc.recharge.ResultDispatcher;
import card.nfc.IsoCardSession;
import card.nfc.Task;
import card.nfc.WriteTask;
import network.ApiRequest;
import valreria.activation.ui.ActivarRecargaFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One card tap, run on executor (one tap at a time): identify the card, read it, show its number,
 * check it, ask the server for its recharge, write and verify the recharge, and report the result
 * through AppContextProvider. Each step reaches the screen as a code of
 * ActivarRecargaFragment.handleError, posted to the main thread.
 */
public class TagTask {
    /**
     * A single thread means taps queue up and never run at the same time.
     */
    public static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public final Executor executor = SERIAL;
    public final NfcSessionHolder.DispatchState state;
    public final Handler main = new Handler(Looper.getMainLooper());

    public TagTask(NfcSessionHolder.DispatchState state) {
        this.state = state;
    }

    public void report(final int code, final String message) {
        // Without a message, ResultDispatcher delivers the code alone. With a message, the
        // fragment gets it directly, and nothing happens if no listener is set.
        main.post(message == null ? new ResultDispatcher(state.reader, code) : () -> {
            CardRegistry.NfcCallback listener = ((CardRegistry) state.reader).listener;
            if (listener != null) {
                ((ActivarRecargaFragment) listener).handleError(code, message);
            }
        });
    }

    public void run() {
        CardOperation card = state.identifier.identify(state.intent);
        // A null card ends the tap silently, with no report at all.
        if (card == null) {
            return;
        }
        report(1, null);
        // An unknown card gets code 7 with the identifier's message.
        if (card.session == null) {
            report(7, card.errorMessage);
            return;
        }
        IsoCardSession s = (IsoCardSession) card.session;
        try {
            activate(card, s);
        } finally {
            // The connection is closed whether activate returns early or throws.
            s.disconnect();
        }
    }

    public void activate(CardOperation card, IsoCardSession s) {
        Task[] steps = s.steps;
        int i = 0;
        // Forget the previous card's slices and content before anything is read.
        s.setReadable(false);
        try {
            s.apdu.isoDep.setTimeout((int) s.getTimeout());
            // This reads up to the first WriteTask, and i stays there for the write phase. steps
            // must contain a WriteTask, or the index runs past the end.
            for (; !(steps[i] instanceof WriteTask); i++) {
                steps[i].run(s, null);
            }
        } catch (IOException e) {
            // An I/O failure before the server is asked gives code 13, and nothing is written.
            report(13, null);
            return;
        }
        Tag tag = state.intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Signum 1 reads the UID as unsigned, and longValue keeps the low 64 bits; e.g. UID 04 A2
        // gives 1186.
        long number = new BigInteger(1, tag.getId()).longValue();
        main.post(new CallbackRunner(state.reader, number));
        report(2, null);
        Calendar now = Calendar.getInstance();
        String error = s.checkTitle(now);
        // checkRecharge runs only once the title passes. Its failure gives code 12; a title
        // failure gives code 7.
        int code = 7;
        if (error == null) {
            error = s.checkRecharge(now);
            code = 12;
        }
        if (error != null) {
            report(code, error);
            return;
        }
        report(3, null);
        String appID = ((Titulos.Titulo) card.type).getAppId();
        // ask blocks for up to 30 s. Volley delivers its callbacks on the main thread, so this
        // must stay on the executor thread.
        Object reply = ask(String.valueOf(number), appID);
        // An error, a timeout or an unreadable reply leaves recarga null.
        Recarga recarga = reply instanceof JSONObject ? Convert_lineasjson2lineas.InfoRecarga(reply.toString()) : null;
        if (recarga == null) {
            report(failure(reply), null);
            return;
        }
        report(4, null);
        // outcome has no session: it is a result, not a card type.
        final CardOperation outcome = new CardOperation(card.type, null);
        try {
            // This continues from the first WriteTask through the remaining writes and verifies.
            for (; i < steps.length; i++) {
                steps[i].run(s, recarga);
            }
            recarga.setResultado_operacion(Recarga.RESULTADO_OPERACION_OK);
        } catch (IOException e) {
            outcome.errorCode = 13;
            outcome.errorMessage = e.getMessage();
            recarga.setResultado_operacion(Recarga.RESULTADO_OPERACION_NOK);
            recarga.setAppErrorCod(String.valueOf(outcome.errorCode));
            recarga.setAppErrorString(outcome.errorMessage);
        }
        recarga.setTarjetaID(String.valueOf(number));
        recarga.setAppID(appID);
        main.post(() -> {
            AppContextProvider provider = AppContextProvider.getInstance();
            // the user who logged in last (saveUserId)
            recarga.setUserID(provider.context.getSharedPreferences("VALRERIA_VIRTUAL_NFC", Context.MODE_PRIVATE).getInt("UserID", 0));
            // The last argument is 1 only when every step after the server reply succeeded.
            provider.listener = new ResponseHandler(((CardRegistry) state.reader).listener, outcome, outcome.errorCode == null ? 1 : 0);
            // kept until the server accepts it; sendRecharga clears it then
            provider.saveHistory(recarga);
            provider.sendRecharga(recarga);
        });
    }

    /**
     * The screen's code for a query that brought no recharge: 14 session expired (401), 6 no
     * recharge for the card (404), 11 its recharge waits for the result of an earlier activation
     * ("estado" 609), else 8 (server failure, or no reply).
     */
    public static int failure(Object reply) {
        // A reply that is not a VolleyError (null after a timeout, or a reply that is not JSON)
        // gives 8.
        NetworkResponse response = reply instanceof VolleyError ? ((VolleyError) reply).networkResponse : null;
        if (response == null) {
            return 8;
        }
        if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return 14;
        }
        if (response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            return 6;
        }
        JSONObject body = Convert_lineasjson2lineas.ResponseBodyErrorVolley((VolleyError) reply);
        // Status 609 is looked at only for HTTP statuses other than 401 and 404.
        return body != null && body.optInt("estado") == 609 ? 11 : 8;
    }

    /**
     * Asks the server for the card's recharge: the reply (JSONObject), the VolleyError, or null
     * when nothing came within 30 seconds.
     */
    public Object ask(String tarjetaID, String appID) {
        Usuario user = MyApplication.container.user;
        // The user id comes first and the token second, as the format expects; this needs a
        // signed-in user.
        ApiRequest request = new ApiRequest(String.format(ApiEndpoints.rechargeInfoUrl, user.userID, user.token));
        // This is a one-element array so that the callbacks can hand their result back to this
        // thread.
        final Object[] reply = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.successCallback = response -> {
            reply[0] = response;
            done.countDown();
        };
        request.errorCallback = error -> {
            reply[0] = error;
            done.countDown();
        };
        try {
            request.send(Request.Method.POST, new JSONObject().put("tarjetaID", tarjetaID).put("appID", appID), state.reader.context, "volley", false);
            done.await(30, TimeUnit.SECONDS);
        } catch (JSONException | InterruptedException e) {
            // If the wait is interrupted, whatever has arrived is returned, usually null, which
            // gives code 8.
            e.printStackTrace();
        }
        return reply[0];
    }
}
