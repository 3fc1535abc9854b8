package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import dialogs.InfoDialog;
import network.ApiRequest;
import ui.DialogHelper;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manejador de errores para la petición de registro.
 * Procesa los errores de la respuesta de la API y muestra mensajes adecuados.
 */
public class RegistroErrorHandler implements Response.ErrorListener{

    public final UserRegistrationFragment fragment;
    public final ApiRequest request;

    /**
     * Constructor del manejador de errores de registro.
     *
     * @param fragment Fragmento de registro de usuario.
     * @param request Objeto de solicitud de API.
     */
    public RegistroErrorHandler(UserRegistrationFragment fragment, ApiRequest request){
        this.fragment = fragment;
        this.request = request;
    }

    /**
     * Método llamado cuando se produce un error en la petición de registro.
     * Procesa el error y muestra mensajes adecuados al usuario.
     *
     * @param response Respuesta con error de la API.
     */
    @Override
    public void onErrorResponse(VolleyError response){
        UserRegistrationFragment myFragment = fragment;
        JSONObject error_body = null;
        int error_type = -1;

        // Habilitar interfaz de usuario
        myFragment.submitButton.setEnabled(true);
        // The button and loading indicator are restored before any parsing, so the form becomes
        // usable again on every error path, including responses that are not 400 or bodies that
        // cannot be read.
        myFragment.loadingIndicator.dismiss();

        // Determinar el tipo de error a partir del cuerpo de la respuesta
        if(response != null && response.networkResponse != null){
            // Only HTTP 400 bodies are inspected. Any other status, or a null error or network
            // response, leaves error_type at -1, and the generic dialog is shown.
            if(response.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
                // Error 400 - Procesar cuerpo del error
                error_body = Convert_lineasjson2lineas.ResponseBodyErrorVolley(response);
                if(error_body != null){
                    // isNull is true both when "estado" is missing and when it is JSON null.
                    // Either case leaves error_type at -1.
                    if(!error_body.isNull("estado")){
                        try{
                            int estadoServidor = error_body.getInt("estado");

                            // Only 600 and 601 are recognised. Any other server state, such as
                            // 602, leaves error_type at -1.
                            switch(estadoServidor){
                                case 600:{
                                    error_type = 600;
                                    break;
                                }
                                case 601:{
                                    error_type = 601;
                                    break;
                                }
                            }
                        }catch(JSONException exception){
                            // An "estado" that is not an integer is logged and treated as a
                            // generic error.
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }

        // Mostrar diálogo personalizado según el error
        switch(error_type){
            case 600:{
                DialogHelper.getInstance().showDialog(
                        myFragment.getString(R.string.error_titulo),
                        myFragment.getString(R.string.activityRegistroUsuario_error_600),
                        myFragment.getString(R.string.Aceptar),
                        null, 0, 0,
                        myFragment.context,
                        null
                );
                break;
            }
            case 601:{
                // The 601 error uses InfoDialog instead of DialogHelper. Its arguments are passed
                // exactly as written here.
                new InfoDialog(
                        myFragment.context,
                        1,
                        myFragment.getString(R.string.error_titulo),
                        myFragment.getString(R.string.activityRegistroUsuario_error_601),
                        true
                );
                break;
            }
            default:
                break;
        }

        // Para errores generales, mostrar diálogo genérico
        if(error_type < 600){
            DialogHelper.getInstance().showDialog(
                    myFragment.getString(R.string.error_titulo),
                    myFragment.getString(R.string.error_generico_servidor),
                    myFragment.getString(R.string.Aceptar),
                    null, 0, 0,
                    myFragment.context,
                    null
            );
        }
    }
}
