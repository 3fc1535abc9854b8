package app.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import network.ApiRequest;
import ui.DialogHelper;
import ui.DialogHelper.LoadingDialog;

/*
 * Diálogo para comenzar el proceso de recuperación de clave.
 * El proceso consiste en introducir el email del usuario y pulsar sobre el botón.
 */

public class PasswordRecovery {

	public final String logTag = PasswordRecovery.class.getName();

	public EditText emailField;
	public TextInputLayout emailLayout;
	public AlertDialog dialog;
	public LoadingDialog loadingIndicator;
	public ApiEndpoints validator;
	public Context context;


	/*
	 Muestra el diálogo: el email del usuario, el botón de restablecer (o "Intro") y el de cerrar.
	 */
	public void show(final Context context) {
		this.context = context;
		this.validator = new ApiEndpoints();
		this.loadingIndicator = DialogHelper.getInstance().createLoadingDialog(context);

		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_recuperar_clave, null);
		this.emailLayout = (TextInputLayout) view.findViewById(R.id.dialogRecuperarClave_etEmailLayout);
		this.emailField = (EditText) view.findViewById(R.id.dialogRecuperarClave_etEmail);
		this.emailField.setOnEditorActionListener(new RecoverPasswordEditorActionListener(this, context));
		view.findViewById(R.id.dialogRecuperarClave_bRestablecer).setOnClickListener(new RecoverPasswordClickListener(this));
		view.findViewById(R.id.dialogRecuperarClave_bCerrar).setOnClickListener(new DismissDialogClickListener(this));

		this.dialog = new AlertDialog.Builder(context).setTitle(R.string.titulo_recuperar_clave).setView(view).show();
	}

	/*
	 Pulsando sobre el botón, se procede a validar el email y, si éste es correcto, se procede a enviar
	 una petición al servidor para que se genere la clave de recuperación.
	 */
	public static void submitEmail(final PasswordRecovery recovery) {
		// Reseteamos los posibles errores.
		recovery.emailLayout.setError(null);

		// Cargamos el dato del formulario.
		final String email = recovery.emailField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Chequeamos si los datos introducidos son válidos.
		// Primero el email del usuario.
		if (TextUtils.isEmpty(email)) {
			recovery.emailLayout.setError(recovery.context.getString(R.string.error_field_required));
			focusView = recovery.emailLayout;
			cancel = true;
		}
		else if (recovery.validator.isInvalidEmail(email)) {
			recovery.emailLayout.setError(recovery.context.getString(R.string.error_invalid_email));
			focusView = recovery.emailLayout;
			cancel = true;
		}


		// focusView is always non-null here, because each branch that sets cancel also sets it.
		if (cancel) {
			// Ha ocurrido un error en el formulario, cargamos el foco donde corresponda.
			focusView.requestFocus();
		}
		else {


			// Ponemos la app no cancelable mientras viajan datos por la red.
			recovery.loadingIndicator.show(false);

			final ApiRequest apiRequest = new ApiRequest(ApiEndpoints.recoverPassword);
			apiRequest.successCallback = new RecoverPasswordSuccessCallback(recovery, apiRequest);
			apiRequest.errorCallback = new RecoverPasswordErrorCallback(recovery, apiRequest);

			// Crea el objeto JSON con datos.
			final JSONObject body = new JSONObject();

			// A put failure is only printed. The request is still sent, with a body that may lack
			// "email".
			try {
				// Establece el EMAIL del usuario
				body.put("email", email);
			}
			catch (final JSONException e) {
				e.printStackTrace();
			}

			// Envia la petición al servidor.
			apiRequest.send(Request.Method.POST, body, recovery.context, recovery.logTag, false);
		}
	}




}
