package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.R;

import java.net.HttpURLConnection;
import java.util.Objects;

import network.ApiRequest;
import ui.DialogHelper;

/*
 * Función de callback que se ejecuta si se produce un error al solicitar la recuperación de la clave.
 */

public class RecoverPasswordErrorCallback implements Response.ErrorListener {

	public final PasswordRecovery recovery;
	public final ApiRequest request;

	/*
	 * Constructor parametrizado.
	 */
	public RecoverPasswordErrorCallback(final PasswordRecovery recovery, final ApiRequest request) {
		this.recovery = recovery;
		this.request = request;
	}


	@Override
	public void onErrorResponse(final VolleyError error) {

		// Fails fast when built without a request, before the progress indicator is dismissed.
		Objects.requireNonNull(this.request);

		// Quita el diálogo de progreso.
		this.recovery.loadingIndicator.dismiss();

		// Comprueba si el error es el esperado o no.
		if (error.networkResponse != null &&
		    error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {

			// El email del formulario no existe.
			DialogHelper.getInstance().showDialog(
				this.recovery.context.getString(R.string.error_titulo),
				this.recovery.context.getString(R.string.recuperar_email_inexistente_mensaje),
				this.recovery.context.getString(R.string.Aceptar),
				null,
				0,
				0,
				this.recovery.context,
				null
			);
		}
		else {

			// Error desconocido
			DialogHelper.getInstance().showDialog(
				this.recovery.context.getString(R.string.error_titulo),
				this.recovery.context.getString(R.string.error_generico_servidor),
				this.recovery.context.getString(R.string.Aceptar),
				null,
				0,
				0,
				this.recovery.context,
				null
			);
		}
	}
}
