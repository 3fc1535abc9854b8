/*
 * Persists at most one NFC recharge result in SharedPreferences, posts it to the recharge-result
 * endpoint and reports the outcome to a listener as an integer code: 3 on a successful response or
 * an error body with estado 601, 1 on HTTP 401, 2 otherwise. sendRecharga clears the stored copy
 * only on those successes or when the recharge has no id, so resumeIfMatches can resend it later
 * for the same user. When no network response arrives, a RetryTask is posted on the handler to
 * call sendRecharga again. The busy flag allows one request at a time, and context must be
 * assigned before any preference access.
 */
package app.nfc.recharge;

import android.content.Context;
import android.os.Handler;

import com.taltaro.paymastervirtual.Constantes;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import api.ApiEndpoints;
import network.ApiRequest;

import java.io.StringWriter;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContextProvider {

    public interface RechargeListener{
        void onResult(int recType);
    }
    public static AppContextProvider instance;
    public RechargeListener listener;
    /**
     * Only the latest scheduled retry is kept here, so it can be cancelled with removeCallbacks
     * before a new one is posted or before a direct resend.
     */
    public RetryTask retryTask;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this object, and retries run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Set when a request is sent and cleared on every response path; while true, sendRecharga
     * returns without sending, so a path that left it set would block all later sends.
     */
    public boolean busy = false;

    /**
     * Never assigned by this class; a caller must set it before resumeIfMatches, saveHistory or
     * saveUserId read or write preferences.
     */
    public Context context;
    /**
     * Captures one recharge so a delayed resend reuses the same data; if a request is still in
     * flight when it fires, sendRecharga ignores it.
     */
    public class RetryTask implements Runnable {
        public Recarga recarga;

        public RetryTask(Recarga recarga) {
            this.recarga = recarga;
        }

        @Override
        public void run() {
            sendRecharga(recarga);
        }
    }

    public AppContextProvider() {

    }

    public boolean resumeIfMatches(int userID) {

        // resends the stored NFC recharge if it belongs to the given user
        // returns true if a recharge was stored

        boolean hasStored =  context.getSharedPreferences("VALRERIA_VIRTUAL_NFC", Context.MODE_PRIVATE).getString("Recarga_Historial", null) != null;
        if(hasStored) {
            String json = context.getSharedPreferences("VALRERIA_VIRTUAL_NFC", Context.MODE_PRIVATE).getString("Recarga_Historial", null);
            Recarga stored = null;
            if (json != null)
                stored = new Gson().fromJson(json, Recarga.class);
            if (stored != null) {
                if (userID == stored.getUserID()) {
                    if (retryTask != null)
                        handler.removeCallbacks(retryTask);

                    sendRecharga(stored);
                }
            }
            // Returned whenever a stored string exists, even when its user id differs and nothing
            // was sent.
            return true;
        }
        return false;
    }


    public final void sendRecharga(Recarga recarga) {
        // A recharge without an id cannot be reported, so the stored copy is discarded and the
        // listener gets code 2 without any request.
        if(recarga.getIdRecarga() == null) {
            saveHistory(null);

            if (listener !=  null) {
                listener.onResult(2);
            }

            return;
        }
        // Checked after the id test, so an id-less recharge still clears storage while another
        // request is in flight.
        if(busy) return;
        busy = true;
        String userID = String.valueOf(MyApplication.container.user.userID);
        String token = MyApplication.container.user.token;
        String url = String.format(ApiEndpoints.rechargeResultUrl, userID, token);

        final ApiRequest request = new ApiRequest(url);
        request.successCallback = new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (listener != null) {
                            listener.onResult(3);
                        }

                        // clear the stored recharge
                        saveHistory(null);

                        busy = false;

                    }
                };
        request.errorCallback = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError response) {
                        // A null networkResponse means no HTTP reply arrived at all, the only case
                        // that schedules a retry.
                        if(response.networkResponse != null) {
                            // On 401 the stored recharge is kept and code 1 is reported, so
                            // saveUserId can resend it later through resumeIfMatches.
                            if(response.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                if (listener !=  null) {
                                    listener.onResult(1);
                                }

                                busy = false;

                                return;
                            }

                            // Parses the error body; only an integer estado of 601 changes the
                            // outcome, any other body falls through to code 2.
                            JSONObject object = Convert_lineasjson2lineas.ResponseBodyErrorVolley(
                                    response
                            );

                            if (object != null) {
                                if (!object.isNull("estado")) {
                                    int estado;
                                    try {
                                        estado = object.getInt("estado");
                                        if(estado == 601) {
                                            // estado 601 is handled like a success
                                            if (listener !=  null) {
                                                listener.onResult(3);
                                            }

                                            saveHistory(null);
                                            busy = false;
                                            return;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // no response from the server: try again later
                            if(retryTask!=null)
                                handler.removeCallbacks(retryTask);
                            retryTask = new RetryTask(recarga);
                            // A 15-second delay; only one retry is ever pending.
                            handler.postDelayed(retryTask, Constantes.TPV_TIEMPO_ESPERA_REENVIO_DATOS_MILLIS);
                        }

                        // Reached for every error except 401 and estado 601, including the
                        // no-response case, which reports 2 while its retry is already pending.
                        if (listener !=  null) {
                            listener.onResult(2);
                        }
                        busy = false;
                    }
                };

        JSONObject object = new JSONObject();

        try {
            object.put("idRecarga", recarga.getIdRecarga());
            // Missing amounts are sent as the string "0" rather than omitted, while the two app
            // error fields below are left out when null.
            if(recarga.getImporte_anterior() != null)
                object.put("importe_anterior", recarga.getImporte_anterior());
            else
                object.put("importe_anterior", "0");

            if(recarga.getImporte_posterior() != null)
                object.put("importe_posterior", recarga.getImporte_posterior());
            else
                object.put("importe_posterior", "0");

            object.put("resultado_operacion", recarga.getResultado_operacion());

            if(recarga.getAppErrorCod() != null)
                object.put("app_err_cod", recarga.getAppErrorCod());

            if(recarga.getAppErrorString() != null)
                object.put("app_err_str", recarga.getAppErrorString());

            object.put("app_version", "20");

        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // put before it.
            e.printStackTrace();
        }
        request.send(Request.Method.POST, object, this.context, "volley", false);
    }

    /**
     * Passing null stores a null string, which SharedPreferences treats as removing the key, so
     * resumeIfMatches then finds nothing stored; non-null fields are written as JSON.
     */
    public final void saveHistory(Recarga recargaObj) {
        String recarga = null;
        if(recargaObj != null) {
            StringWriter writer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(writer);
            jsonWriter.setSerializeNulls(false);
            new Gson().toJson(recargaObj, recargaObj.getClass(), jsonWriter);
            recarga = writer.toString();
        }

        // commit writes synchronously, so the value is persisted before the caller continues.
        context.getSharedPreferences("VALRERIA_VIRTUAL_NFC", Context.MODE_PRIVATE).edit().putString("Recarga_Historial", recarga).commit();

    }


    /**
     * Keeps the id of the user who logged in (a recharge read afterwards is stored under it) and
     * resends that user's stored recharge, if any.
     */
    public final void saveUserId(int userID) {
        context.getSharedPreferences("VALRERIA_VIRTUAL_NFC", Context.MODE_PRIVATE).edit().putInt("UserID", userID).commit();
        resumeIfMatches(userID);
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls do not create
     * two.
     */
    public static synchronized AppContextProvider getInstance() {
        if(instance == null) {
            instance = new AppContextProvider();
        }

        return instance;
    }
}
