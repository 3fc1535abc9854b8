package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.google.android.material.textfield.TextInputLayout;
import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;
import ui.NavigationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento para cambiar la contraseña del usuario.
 * Permite modificar la clave de acceso, verificando primero la contraseña actual.
 */
public class ChangePasswordFragment extends Fragment implements DialogHelper.DialogListener,
        NavigationHelper.SessionCloseListener {

    /**
     * This tag is attached to every request sent from this screen, so onDestroy() can cancel them all
     * together.
     */
    public final String logTag = getClass().getName();
    public ApiEndpoints validator; // Validador de formularios
    public DialogHelper.LoadingDialog progressController; // Controlador de diálogo de carga

    // Contexto
    public Context context;

    // Campos de contraseña
    public String newPassword; // Nueva contraseña (encriptada)
    public EditText oldPasswordField; // Campo de contraseña actual
    public EditText newPasswordField; // Campo de nueva contraseña
    public TextInputLayout oldPasswordLayout; // Layout para validación de contraseña actual
    public TextInputLayout newPasswordLayout; // Layout para validación de nueva contraseña

    /**
     * Intenta cambiar la contraseña del usuario.
     * Primero valida que los campos no estén vacíos y cumplan requisitos mínimos.
     * Luego envía la petición al servidor.
     *
     * @param changePasswordFragment El fragmento actual.
     */
    public static void attemptChangePassword(ChangePasswordFragment changePasswordFragment){

        String oldPassword, newPassword;
        View focusView = null; // Vista que recibirá el foco si hay error
        boolean cancel = false; // Bandera para indicar si hay campos inválidos

        // Resetear errores
        changePasswordFragment.oldPasswordLayout.setError(null);
        changePasswordFragment.newPasswordLayout.setError(null);

        // Obtener datos ingresados
        oldPassword = changePasswordFragment.oldPasswordField.getText().toString();
        // The raw text is stored here and then replaced with its encrypted form before sending.
        // That way the success handler always saves the encrypted key.
        changePasswordFragment.newPassword = changePasswordFragment.newPasswordField.getText().toString();

        // Validación de contraseña actual
        if(TextUtils.isEmpty(oldPassword) || changePasswordFragment.validator.isInvalidPassword(oldPassword)){
            // Contraseña actual vacía o inválida
            changePasswordFragment.oldPasswordLayout.setError(changePasswordFragment.context.getString(R.string.error_invalid_password));
            focusView = changePasswordFragment.oldPasswordLayout;
            cancel = true;
        }

        // Validación de nueva contraseña
        if((TextUtils.isEmpty(changePasswordFragment.newPassword) || changePasswordFragment.validator.isInvalidPassword(changePasswordFragment.newPassword)) && !cancel){
            // Nueva contraseña vacía o inválida
            changePasswordFragment.newPasswordLayout.setError(changePasswordFragment.context.getString(R.string.error_invalid_password));
            focusView = changePasswordFragment.newPasswordLayout;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so it is non-null here.
        if(cancel){
            // Enfocar el campo con error
            focusView.requestFocus();
        }
        else{
            // Encriptar contraseñas antes de enviar
            oldPassword = changePasswordFragment.validator.encrypt(oldPassword);
            // Both keys are encrypted the same way as at login, so the server compares like with
            // like.
            newPassword = changePasswordFragment.validator.encrypt(changePasswordFragment.newPassword);
            changePasswordFragment.newPassword = newPassword; // Guardar para uso posterior

            // Mostrar indicador de carga
            changePasswordFragment.progressController.show(false);

            // Construir URL para cambiar contraseña
            String user = String.valueOf(MyApplication.container.user.userID);
            // CHANGE_PASSWORD is formatted with the user id first and the token second, both taken
            // from the saved user.
            String token = MyApplication.container.user.token;
            String url = String.format(ApiEndpoints.CHANGE_PASSWORD, user, token);

            // Configurar la solicitud
            String tag = changePasswordFragment.logTag;
            ApiRequest request = new ApiRequest(url);

            // Asignar callbacks
            request.successCallback = new ChangePasswordSuccessHandler(changePasswordFragment, request);
            request.errorCallback = new PasswordChangeErrorCallback(changePasswordFragment, request);

            // Construir objeto JSON con datos a enviar
            JSONObject requestObject = new JSONObject();
            // A JSONException is only logged. The PUT is still sent with whatever fields were
            // added.
            try{
                requestObject.put("email", MyApplication.container.user.email);
                requestObject.put("clave", oldPassword);
                requestObject.put("clave_nueva", newPassword);
            }
            catch(JSONException exception){
                exception.printStackTrace();
            }

            // Enviar solicitud
            request.send(Request.Method.PUT, requestObject, changePasswordFragment.context, tag, false);
        }
    }

    /*
        Ciclo de vida
     */

    /**
     * Método llamado cuando se vincula el fragmento a la actividad.
     * Se usa para obtener referencia al contexto.
     *
     * @param appContext Contexto de la aplicación.
     */
    @Override
    public void onAttach(Context appContext){
        super.onAttach(appContext);
        this.context = appContext;
    }

    /**
     * Método llamado cuando se crea la vista del fragmento.
     * Configura los listeners y elementos de UI.
     *
     * @param inflater Inflater para crear la vista.
     * @param container Contenedor padre de la vista.
     * @param savedInstanceState Bundle con los datos guardados.
     * @return Vista creada para el fragmento.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_usuario_modificar_clave_usuario, container, false);
        // The loading dialog is built from the context stored in onAttach, so it depends on
        // onAttach having run before onCreateView.
        this.progressController = DialogHelper.getInstance().createLoadingDialog(context);
        this.validator = new ApiEndpoints();

        this.oldPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.activityModificarClaveUsuario_tilViejaClave);
        this.newPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.activityModificarClaveUsuario_tilNuevaClave);

        this.oldPasswordField = (EditText) rootView.findViewById(R.id.activityModificarClaveUsuario_tetViejaClave);

        this.newPasswordField = (EditText) rootView.findViewById(R.id.activityModificarClaveUsuario_tetNuevaClave);
        this.newPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                if(id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL){
                    // Se presionó el botón "Hecho" en el teclado
                    DialogHelper.getInstance().hideKeyboard(ChangePasswordFragment.this.context);
                    // The editor action and the button both go through the same validation and
                    // send path.
                    attemptChangePassword(ChangePasswordFragment.this);
                    return true;
                }
                return false;
            }
        });

        Button button = (Button) rootView.findViewById(R.id.activityModificarClaveUsuario_bCambiar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Se hizo clic en el botón "Cambiar clave"
                attemptChangePassword(ChangePasswordFragment.this);
            }
        });

        return rootView;
    }

    /**
     * Actualiza el título de la pantalla.
     */
    @Override
    public void onResume(){
        super.onResume();
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_CAMBIAR_CLAVE, getString(R.string.change_password));
    }

    /**
     * Cancela todas las peticiones de red pendientes de este fragmento.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling by tag stops the success handler from touching this screen after it is gone.
        AppInitializer.getQueue(context).cancelAll(logTag);
    }

    /*
        Callbacks de interfaces
     */

    /**
     * Implementación de DialogHelper.DialogListener.
     * Se llama cuando el usuario interactúa con un diálogo.
     *
     * @param dialogId ID del diálogo.
     * @param buttonType Tipo de botón presionado.
     */
    @Override
    public void onDialogAction(int dialogId, int buttonType) {
        // Dialog id 1 is the one ChangePasswordSuccessHandler passes. Confirming the success
        // dialog closes this screen, and other ids are ignored.
        if(dialogId == 1){
            // Cerrar la pantalla actual
            ActivityMain.current.popFragment();
        }
    }

    /**
     * Implementación de NavigationHelper.SessionCloseListener.
     * Se llama cuando se cierra la sesión del usuario.
     */
    @Override
    public void onSessionClosed() {
        // The screen is closed first, then the close-session result is sent with an empty bundle.
        ActivityMain.current.popFragment();
        Bundle arguments = new Bundle();
        getParentFragmentManager().setFragmentResult("CloseSessionRequestCode", arguments);
    }
}
