package app.account;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.R;

import java.util.Objects;

import network.ApiRequest;
import ui.DialogHelper;

/*
 * El servidor ha aceptado la petición de verificación de usuario.
 */

public class VerifyUserSuccessCallback implements Response.Listener {

	public final VerifyUserFragment screen;
	public final ApiRequest request;


	public VerifyUserSuccessCallback(final VerifyUserFragment screen, final ApiRequest request) {
		this.screen = screen;
		this.request = request;
	}


	@Override
	public void onResponse(final Object data) {

		// Fails fast when built without a request. The progress dialog is then never dismissed.
		Objects.requireNonNull(this.request);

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
