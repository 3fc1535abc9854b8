package app.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import app.nfc.recharge.AppContextProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;
import com.google.android.material.textfield.TextInputLayout;
import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento de inicio de sesión para usuarios.
 * Permite autenticar al usuario ingresando correo y contraseña,
 * recuperar contraseña, o navegar a la pantalla de registro.
 */
public class LoginFragment extends Fragment {

    /**
     * Every request from this fragment carries this tag, so onDestroy() can cancel all pending ones with a
     * single cancelAll.
     */
    public final String logTag = getClass().getName();

    // Indicadores y validadores
    public ApiEndpoints validator;
    public Animation fadeOutAnimation, fadeInAnimation;

    // Contexto y actividad
    public Context context;
    public FragmentActivity activity;

    // Campos de datos
    public String email, password, accessToken;
    public int userId;

    // Vistas principales
    public EditText emailField, passwordField;
    public TextInputLayout emailLayout, passwordLayout;
    public Button loginButton, registerButton;
    public TextView recoverPasswordView;
    public ConstraintLayout mainLayout;
    public View progressView;
    public PasswordRecovery recoverDialog;

    /**
     * Intenta iniciar sesión con los datos ingresados.
     *
     * @param loginFragment Referencia al fragmento actual.
     */
    public static void attemptLogin(LoginFragment loginFragment){

        // Resetear errores
        loginFragment.emailLayout.setError(null);
        loginFragment.passwordLayout.setError(null);

        // Obtener datos ingresados
        String emailData = loginFragment.emailField.getText().toString();
        String passwordData = loginFragment.passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;
        String passwordDataEncrypted;

        // Verificar que los campos no estén vacíos
        if(TextUtils.isEmpty(emailData)){
            // Each branch that sets cancel also sets focusView, so focusView is non-null whenever
            // cancel is true.
            loginFragment.emailLayout.setError(loginFragment.getString(R.string.error_field_required));
            focusView = loginFragment.emailLayout;
            cancel = true;
        }
        else if(TextUtils.isEmpty(passwordData) || loginFragment.validator.isInvalidPassword(passwordData)){
            loginFragment.passwordLayout.setError(loginFragment.getString(R.string.error_invalid_password));
            focusView = loginFragment.passwordLayout;
            cancel = true;
        }
        else if(loginFragment.validator.isInvalidEmail(emailData)){
            loginFragment.emailLayout.setError(loginFragment.getString(R.string.error_invalid_email));
            focusView = loginFragment.emailLayout;
            cancel = true;
        }

        if(cancel){
            focusView.requestFocus();
        }
        else{
            // Only the encrypted form is sent and kept on the fragment. The plain text stays local
            // to this method.
            passwordDataEncrypted = loginFragment.validator.encrypt(passwordData);
            // The form is disabled before sending so a second login cannot start while the first
            // is pending. handleLoginError turns it back on.
            loginFragment.setLoading(true);

            // Ocultar teclado
            DialogHelper.getInstance().hideKeyboard(loginFragment.context, loginFragment.getView());

            // Configurar solicitud de inicio de sesión
            String tag = loginFragment.logTag;
            String url = ApiEndpoints.LOGIN;
            ApiRequest request = new ApiRequest(url);

            // Asignar callbacks
            request.successCallback = new LoginSuccessHandler(loginFragment, request);
            request.errorCallback = new LoginErrorHandler(loginFragment, request);

            // Construir los datos JSON
            JSONObject requestObject = new JSONObject();
            // A JSONException is only logged. The request is still sent with whatever fields were
            // added.
            try{
                requestObject.put("email", emailData);
                requestObject.put("clave", passwordDataEncrypted);
            }
            catch(JSONException exception){
                exception.printStackTrace();
            }

            // Guardar información temporal para uso posterior
            loginFragment.email = emailData;
            // The email and encrypted password are stored because loadProfile and the 605 branch
            // of handleLoginError read them later.
            loginFragment.password = passwordDataEncrypted;

            // Enviar solicitud
            request.send(Request.Method.POST, requestObject, loginFragment.context, tag, false);
        }
    }

    /*
        Conexión a la API
     */

    /**
     * Carga el perfil del usuario después de un inicio de sesión exitoso.
     */
    public final void loadProfile(){
        // Preparar y ejecutar la solicitud
        String user = String.valueOf(userId);
        // USER_INFO is a format string that takes the user id first and the token second.
        String url = String.format(ApiEndpoints.USER_INFO, user, accessToken);
        ApiRequest request = new ApiRequest(url);

        request.successCallback = new Response.Listener() {
            @Override
            public void onResponse(Object data) {
                JSONObject serverResponse = (JSONObject) data;

                // Obtener información del perfil del usuario y la guardamos localmente
                String objectString = serverResponse.toString();
                // The conversion can yield null. In that case an empty Usuario replaces it so the
                // id, token, email and key can still be set and saved.
                MyApplication.container.user = Convert_lineasjson2lineas.InfoPerfilUsuario(objectString);

                // Crear usuario vacío si la conversión falló
                if (MyApplication.container.user == null) {
                    MyApplication.container.user = new Usuario();
                }

                // Guardar datos de usuario
                MyApplication.container.user.userID = LoginFragment.this.userId;
                MyApplication.container.user.token = LoginFragment.this.accessToken;
                MyApplication.container.user.email = LoginFragment.this.email;
                MyApplication.container.user.clave = LoginFragment.this.password;

                // Guardar datos en el contenedor principal
                MyApplication.container.save(LoginFragment.this.context);

                // Guardar identificación del usuario en el contexto de la aplicación
                AppContextProvider.getInstance().saveUserId(MyApplication.container.user.userID);

                // Redirigir
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_TOP, null);
            }
        };

        request.errorCallback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Profile failures go through the same code mapping as login failures.
                handleLoginError(LoginFragment.this, error);
            }
        };

        // This is a GET with no body. It uses the same tag, so onDestroy() cancels it along with the login
        // request.
        request.send(Request.Method.GET, null, this.context, this.logTag, false);
    }

    /**
     * Maneja errores que vienen por HTTP en el proceso de inicio de sesión.
     *
     * @param loginFragment Referencia al fragmento actual.
     * @param response Respuesta de error.
     */
    public static void handleLoginError(LoginFragment loginFragment, VolleyError response){
        JSONObject body = null;
        int codError = -1;

        // Loading is turned off first so the form is usable whatever the outcome below.
        loginFragment.setLoading(false);

        if(response.networkResponse != null){
            // Only HTTP 400 bodies are parsed for a server state. Every other status ends in the
            // generic dialog.
            if(response.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
                body = Convert_lineasjson2lineas.ResponseBodyErrorVolley(response);
                if(body != null){
                    if(!body.isNull("estado")){
                        try{
                            int errorStatus = body.getInt("estado");

                            // Only 605 and 606 are recognised. Anything else leaves codError at
                            // -1.
                            switch(errorStatus){
                                case 606:{
                                    codError = 606;
                                    break;
                                }
                                case 605:{
                                    codError = 605;
                                    break;
                                }
                            }
                        }catch(JSONException exception){
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }

        switch(codError){
            case 605:{
                // For 605, the stored email and encrypted key are passed to screen 6 with
                // "nuevo_registro" false, which separates this path from the registration timer.
                Bundle arguments = new Bundle();
                arguments.putString("email", loginFragment.email);
                arguments.putString("clave", loginFragment.password);
                arguments.putBoolean("nuevo_registro", false);
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_VERIFICAR_USUARIO, arguments);
                break;
            }
            case 606:{
                DialogHelper.getInstance().showDialog(
                        loginFragment.getString(R.string.error),
                        loginFragment.getString(R.string.activityIniciarSesion_error_606),
                        loginFragment.getString(R.string.Aceptar),
                        null, 0, 0,
                        loginFragment.context,
                        null
                );
                break;
            }
            default:
                break;
        }

        // The only value below 605 is -1, so the generic dialog appears only when neither code
        // matched.
        if(codError < 605) {
            DialogHelper.getInstance().showDialog(
                    loginFragment.getString(R.string.error),
                    loginFragment.getString(R.string.error_generico_servidor),
                    loginFragment.getString(R.string.Aceptar),
                    null, 0, 0,
                    loginFragment.context,
                    null
            );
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
        // This context is used for requests, dialogs and animations. It stays null until the
        // fragment is attached.
        this.context = appContext;
    }

    /**
     * Guarda la referencia a la actividad que contiene el fragmento.
     *
     * @param savedInstanceState Bundle con los datos guardados.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This activity is read in onCreateView for package info and in onViewCreated for the
        // window.
        this.activity = getActivity();
    }

    /**
     * Método llamado cuando se crea la vista del fragmento.
     *
     * @param inflater Inflater para crear la vista.
     * @param container Contenedor padre de la vista.
     * @param savedInstanceState Bundle con los datos guardados.
     * @return Vista creada para el fragmento.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_usuario_iniciar_sesion, container, false);
        validator = new ApiEndpoints();

        // Escuchar resultados de otros fragmentos
        getParentFragmentManager().setFragmentResultListener("VerificarCuentaActivityRequestCode", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                String emailData = result.getString("email");
                String passwordData = result.getString("clave");
                boolean newRegister = result.getBoolean("nuevo_registro", false);

                // The result is forwarded unchanged to screen 6. A missing "nuevo_registro"
                // becomes false.
                Bundle arguments = new Bundle();
                arguments.putString("email", emailData);
                arguments.putString("clave", passwordData);
                arguments.putBoolean("nuevo_registro", newRegister);

                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_VERIFICAR_USUARIO, arguments);
            }
        });

        getParentFragmentManager().setFragmentResultListener("PrepareLoginActivityRequestCode", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                String emailData = result.getString("email");
                boolean newRegister = result.getBoolean("nuevo_registro", false);

                // The email field is only filled in when the result marks a new registration.
                if(newRegister){
                    emailField.setText(emailData);
                }
            }
        });

        // Mostrar versión de la app
        TextView appVersion = (TextView) rootView.findViewById(R.id.activityIniciarSesion_tVersion);
        try{
            // If the package lookup fails, the error is only logged and the version label keeps
            // its layout text.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion.setText(String.format(getString(R.string.version), packageInfo.versionName));
        }catch(PackageManager.NameNotFoundException exception){
            exception.printStackTrace();
        }

        emailField = (EditText) rootView.findViewById(R.id.activityIniciarSesion_etEmail);
        passwordField = (EditText) rootView.findViewById(R.id.activityIniciarSesion_etClave);

        // Configurar autofill para Android Oreo o superior
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Autofill hints exist only from API 26, so older devices skip them.
            emailField.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
            passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }

        emailLayout = (TextInputLayout) rootView.findViewById(R.id.activityIniciarSesion_etEmailLayout);

        // Autocompletar correo si hay uno guardado
        if(MyApplication.container.user.email != null){
            // When an email is already saved, it is filled in and focus moves straight to the
            // password field.
            emailField.setText(MyApplication.container.user.email);
            passwordField.requestFocus();
        }

        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.activityIniciarSesion_etClaveLayout);

        // Configura el listener para el evento de presionar "Hecho" en el teclado
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // IME_NULL covers the Enter key from hardware keyboards, which sends no IME
                // action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin(LoginFragment.this);
                    return true;
                }
                return false;
            }
        });

        // Configura el listener para el evento de presionar el botón de iniciar sesión
        loginButton = (Button) rootView.findViewById(R.id.activityIniciarSesion_bLoguear);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(LoginFragment.this);
            }
        });

        // Configura el listener para el evento de presionar el botón de registro
        registerButton = (Button) rootView.findViewById(R.id.activityIniciarSesion_bRegistrarse);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_REGISTRO, null);
            }
        });

        // Configura el listener para el evento de presionar el texto de recuperación de clave
        recoverPasswordView = (TextView) rootView.findViewById(R.id.activityIniciarSesion_tRecuperar);
        recoverPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recovery dialog is created on first use and reused after that.
                if(recoverDialog == null){
                    recoverDialog = new PasswordRecovery();
                }
                recoverDialog.show(LoginFragment.this.context);
            }
        });

        // Indicador de progreso
        progressView = rootView.findViewById(R.id.login_progress);

        // Al tocar la vista principal (fuera de cualquier componente) ocultar el teclado
        mainLayout = (ConstraintLayout) rootView.findViewById(R.id.mainViewLogin);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DialogHelper.getInstance().hideKeyboard(context, getView());
                mainLayout.setFocusable(true);
                view.clearFocus();
                // Returning false lets the touch continue through normal handling after the
                // keyboard is hidden.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Método llamado después de que la vista ha sido creada.
     * Configura elementos adicionales y comportamientos.
     *
     * @param view Vista creada para el fragmento.
     * @param savedInstanceState Bundle con los datos guardados.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        // Pan mode keeps the layout size and shifts the window so the focused field stays visible
        // above the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Cargar animaciones
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
    }

    /**
     * Actualiza el título de la pantalla.
     */
    @Override
    public void onResume(){
        super.onResume();
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_LOGIN, getString(R.string.nav_iniciar_sesion));
    }

    /**
     * Cancela todas las peticiones de red pendientes de este fragmento.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling by tag stops responses from arriving for this fragment after it is gone.
        AppInitializer.getQueue(context).cancelAll(logTag);
    }

    /*
        Utilidades
     */

    /**
     * Controla la visualización del indicador de progreso.
     *
     * @param loading True para mostrar el indicador, false para ocultarlo.
     */
    public final void setLoading(boolean loading) {
        // The two branches mirror each other. Any view disabled while loading must be re-enabled
        // in the else branch.
        if (loading) {
            loginButton.startAnimation(fadeOutAnimation);
            loginButton.setVisibility(View.GONE);
            progressView.startAnimation(fadeInAnimation);
            progressView.setVisibility(View.VISIBLE);
            recoverPasswordView.setEnabled(false);
            registerButton.setEnabled(false);
            emailField.setEnabled(false);
            passwordField.setEnabled(false);
        } else {
            progressView.startAnimation(fadeOutAnimation);
            progressView.setVisibility(View.GONE);
            loginButton.startAnimation(fadeInAnimation);
            loginButton.setVisibility(View.VISIBLE);
            recoverPasswordView.setEnabled(true);
            registerButton.setEnabled(true);
            emailField.setEnabled(true);
            passwordField.setEnabled(true);
        }
    }
}
