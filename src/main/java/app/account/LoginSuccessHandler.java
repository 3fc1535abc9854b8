package app.account;

import android.content.Context;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.R;
import network.ApiRequest;
import ui.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manejador de respuestas exitosas para la petición de inicio de sesión.
 * Procesa los datos de autenticación recibidos y carga el perfil del usuario.
 */
public class LoginSuccessHandler implements Response.Listener{

    public final LoginFragment fragment; // Referencia al fragmento principal
    public final ApiRequest request; // Referencia a la petición API

    /**
     * Constructor del manejador de respuestas exitosas.
     *
     * @param fragment El fragmento de inicio de sesión.
     * @param request La petición API original.
     */
    public LoginSuccessHandler(LoginFragment fragment, ApiRequest request){
        this.fragment = fragment;
        this.request = request;
    }

    /**
     * Maneja la respuesta exitosa de la API.
     * Extrae los datos de autenticación y carga el perfil del usuario.
     *
     * @param response La respuesta de la API como objeto JSON.
     */
    @Override
    public void onResponse(Object response) {
        JSONObject serverResponse = (JSONObject) response;

        try{
            // Obtener userID y token de acceso; a missing key fails the login below
            fragment.userId = serverResponse.getInt("userID");
            fragment.accessToken = serverResponse.getString("access_token");

            // Cargar el perfil del usuario
            fragment.loadProfile();
        }
        catch(JSONException exception){
            // Error al procesar el JSON
            exception.printStackTrace();
            // A JSON read failure or a missing key lands here, and in that case loadProfile is
            // never called, so loading must be reset in this block.
            fragment.setLoading(false);
            Context context = fragment.context;
            // The fragment may already be detached, which leaves context null, so the toast is
            // skipped.
            if(context != null) {
                DialogHelper.getInstance().showToast(context.getResources().getString(R.string.miLinea_comunicacionNotOK), context);
            }
        }
    }
}
