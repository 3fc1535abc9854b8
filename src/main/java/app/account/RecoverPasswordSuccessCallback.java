package app.account;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.R;

import java.util.Objects;

import network.ApiRequest;
import ui.DialogHelper;

/*
 * Función de callback que se ejecuta si el servidor recoge con éxito la petición de recuperación de clave.
 */

public class RecoverPasswordSuccessCallback implements Response.Listener {

	public final PasswordRecovery recovery;
	public final ApiRequest request;

	/*
	 * Constructor parametrizado.
	 */
	public RecoverPasswordSuccessCallback(final PasswordRecovery recovery, final ApiRequest request) {
		this.recovery = recovery;
		this.request = request;
	}

	@Override
	public void onResponse(final Object data) {

		Objects.requireNonNull(this.request);

		// Elimina el diálogo de progreso.
		this.recovery.loadingIndicator.dismiss();

		// Muestra información al usuario.
		DialogHelper.getInstance().showDialog(
			recovery.context.getString(R.string.titulo_recuperar_clave),
			recovery.context.getString(R.string.activityRecuperarClaveUsuario_ok),
			recovery.context.getString(R.string.Aceptar),
			null,
			0,
			1,
			recovery.context,
			null
		);

		// Cierra el diálogo.
		if (this.recovery.dialog != null) {
			this.recovery.dialog.dismiss();
		}

	}
}
