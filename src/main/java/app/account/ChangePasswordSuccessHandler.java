package app.account;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import network.ApiRequest;
import ui.DialogHelper;

/**
 * Manejador de respuesta exitosa para el cambio de contraseña.
 * Procesa la respuesta del servidor y actualiza la contraseña en el contenedor local.
 */
public class ChangePasswordSuccessHandler implements Response.Listener{

    public final ChangePasswordFragment fragment; // Referencia al fragmento principal
    public final ApiRequest request; // Referencia a la petición API

    /**
     * Constructor del manejador de respuestas exitosas.
     *
     * @param fragment El fragmento de cambio de contraseña.
     * @param request La petición API original.
     */
    public ChangePasswordSuccessHandler(ChangePasswordFragment fragment, ApiRequest request){
        this.fragment = fragment;
        this.request = request;
    }

    /**
     * Maneja la respuesta exitosa de la API.
     * Actualiza la contraseña guardada localmente y muestra un diálogo de confirmación.
     *
     * @param response La respuesta de la API como objeto JSON.
     */
    @Override
    public void onResponse(Object response) {
        // The response body is not read. Success alone triggers the local update.
        // Ocultar indicador de carga
        fragment.progressController.dismiss();

        // Guardar nueva clave en el contenedor local
        MyApplication.container.user.clave = fragment.newPassword;
        // By this point newPassword holds the encrypted key, so the saved user stays in step with
        // the server. The dialog below passes id 1 and this fragment as listener, so Aceptar
        // reaches onDialogAction and closes the screen.
        MyApplication.container.save(fragment.context);

        // Mostrar diálogo de éxito; el fragmento recibe la acción del diálogo
        DialogHelper.getInstance().showDialog(
                fragment.context.getString(R.string.tituloDialogoModificacionClave),
                fragment.context.getString(R.string.clave_modificada),
                fragment.context.getString(R.string.Aceptar),
                null,
                0,
                1,
                fragment.context,
                fragment
        );
    }
}
