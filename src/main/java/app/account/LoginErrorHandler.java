package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import network.ApiRequest;

/**
 * Manejador de errores para la petición de inicio de sesión.
 * Procesa los errores recibidos y muestra mensajes adecuados al usuario.
 */
public class LoginErrorHandler implements Response.ErrorListener{

    public final LoginFragment fragment; // Referencia al fragmento principal
    public final ApiRequest request; // Referencia a la petición API

    /**
     * Constructor del manejador de errores.
     *
     * @param fragment El fragmento de inicio de sesión.
     * @param request La petición API original.
     */
    public LoginErrorHandler(LoginFragment fragment, ApiRequest request){
        this.fragment = fragment;
        this.request = request;
    }

    /**
     * Maneja las respuestas de error de la API.
     * Delega el procesamiento al método estático de LoginFragment.
     *
     * @param response La respuesta de error de la API.
     */
    @Override
    public void onErrorResponse(VolleyError response) {
        // Delegating here keeps a single mapping of login error codes, shared with the profile
        // request.
        LoginFragment.handleLoginError(fragment, response);
    }
}
