package app.account;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.R;

import java.util.Objects;

import org.json.JSONObject;

import config.AppConstants;
import network.ApiRequest;
import ui.DialogHelper;

/*
 * El servidor ha aceptado la petición de verificación de usuario.
 */

public class VerifyUserSuccessCallback implements Response.Listener {

	public final BaseScreen screen;
	public final ApiRequest request;


	public VerifyUserSuccessCallback(final BaseScreen screen, final ApiRequest request) {
		this.screen = screen;
		this.request = request;
	}


	@Override
	public void onResponse(final Object data) {

		// Obtiene el JSON devuelto por el servidor
		final JSONObject json = (JSONObject)data;

		// Fails fast when built without a request. The progress dialog is then never dismissed.
		Objects.requireNonNull(this.request);
		int logLevel = AppConstants.logLevel;

		// Elimina el diálogo de progreso.
		this.screen.loadingDialog.dismiss();

		// Muestra la información al usuario.
		DialogHelper.getInstance().showDialog(
			screen.getString(R.string.titulo_verificacion_usuario),
			screen.getString(R.string.activityVerificarUsuario_ok__solicitar_clave_verificacion),
			screen.getString(R.string.Aceptar),
			null,
			0,
			-1,
			screen.context,
			this.screen
		);
	}
}
