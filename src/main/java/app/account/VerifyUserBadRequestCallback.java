package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;

import java.net.HttpURLConnection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import ui.DialogHelper;

/*
 * Callback de error de la petición de verificación del usuario.
 * Trata en particular el error 400 - Bad Request.
 */

public class VerifyUserBadRequestCallback implements Response.ErrorListener {

	public final VerifyUserFragment screen;
	public final ApiRequest request;

	public VerifyUserBadRequestCallback(final VerifyUserFragment screen, final ApiRequest request) {
		this.screen = screen;
		this.request = request;
	}


	@Override
	public void onErrorResponse(final VolleyError error) {

		// Fails fast when built without a request. The dialog is then left showing, because the
		// dismiss below never runs.
		Objects.requireNonNull(this.request);

		// Elimina el diálogo de progreso
		this.screen.loadingDialog.dismiss();

		// Comprueba si el error es el esperado o no.
		if (error.networkResponse != null &&
		    error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

			// Obtiene el cuerpo de la respuesta con el mensaje de error
			final JSONObject errorObj = Convert_lineasjson2lineas.ResponseBodyErrorVolley(error);

			// Comprueba el estado del error obtenido.
			if (errorObj != null &&
			    !errorObj.isNull("estado")) {

				try {

					// getInt throws JSONException when "estado" is not a number. The catch then
					// falls through to the generic server-error dialog.
					final int status = errorObj.getInt("estado");

					// Only estados 603 and 604 get their own message. Any other estado, or a
					// non-400 status, ends in the generic dialog below.
					if (status == 603) {
						DialogHelper.getInstance().showDialog(
							this.screen.getString(R.string.error_titulo),
							this.screen.getString(R.string.activityVerificarUsuario_error_603),
							this.screen.getString(R.string.Aceptar),
							null,
							0,
							0,
							this.screen.context,
							null
						);
						// Returns so that the generic dialog is not shown on top of this one.
						return;
					}
					else if (status == 604) {
						DialogHelper.getInstance().showDialog(
							this.screen.getString(R.string.error_titulo),
							this.screen.getString(R.string.activityVerificarUsuario_error_604),
							this.screen.getString(R.string.Aceptar),
							null,
							0,
							0,
							this.screen.context,
							null
						);
						return;
					}

				}
				catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Error desconocido.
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
