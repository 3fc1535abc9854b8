package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.R;

import java.net.HttpURLConnection;
import java.util.Objects;

import network.ApiRequest;
import ui.DialogHelper;

/*
 * Callback de error de la petición de verificación del usuario.
 * Trata aparte el error 404.
 */

public class VerifyUserNotFoundCallback implements Response.ErrorListener {

	public final VerifyUserFragment screen;
	public final ApiRequest request;

	public VerifyUserNotFoundCallback(final VerifyUserFragment screen, final ApiRequest request) {
		this.screen = screen;
		this.request = request;
	}


	@Override
	public void onErrorResponse(final VolleyError error) {

		// Fails fast when built without a request, before the progress dialog is dismissed.
		Objects.requireNonNull(this.request);

		// Elimina el diálogo de progreso
		this.screen.loadingDialog.dismiss();

		// Comprueba si el error es el esperado o no.
		if (error.networkResponse != null &&
		    error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {

			DialogHelper.getInstance().showDialog(
				this.screen.getString(R.string.error_titulo),
				this.screen.getString(R.string.error_generico_servidor),
				this.screen.getString(R.string.Aceptar),
				null,
				0,
				0,
				this.screen.context,
				null
			);
		}
		else {

			// Error desconocido
			DialogHelper.getInstance().showDialog(
				this.screen.getString(R.string.error_titulo),
				this.screen.getString(R.string.error_generico_servidor),
				this.screen.getString(R.string.Aceptar),
				null,
				0,
				0,
				this.screen.context,
				null
			);
		}
	}
}
