package app.account;

import com.android.volley.Response;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import java.util.Objects;

import dialogs.InfoDialog;
import network.ApiRequest;

public class RegistrationSuccessCallback implements Response.Listener {

	public final UserRegistrationFragment fragment;
	public final ApiRequest request;

	public RegistrationSuccessCallback(final UserRegistrationFragment fragment, final ApiRequest request) {
		this.fragment = fragment;
		this.request = request;
	}

	@Override
	public void onResponse(final Object data) {

		// Fails fast when built without a request, before the loading indicator is dismissed.
		Objects.requireNonNull(this.request);

		// Elimina el diálogo de progreso.
		this.fragment.loadingIndicator.dismiss();

		// Información del usuario.
		MyApplication.container.user = new Usuario();
		MyApplication.container.user.email = fragment.email;

		// Mostrar el mensaje final.
		new InfoDialog(fragment.context, 2, fragment.getString(R.string.activityRegistroUsuario_registro_ok_titulo), fragment.getString(R.string.activityRegistroUsuario_registro_ok_descripcion), false);

		// Esperamos un tiempo con un temporizador.
		if (fragment.timer != null) {
			// Cancel the timer.
			fragment.timer.cancel();
		}
		// 3500 ms in total with 1000 ms ticks, about three ticks. The timer is stored so onDestroy() can
		// cancel it.
		fragment.timer = new VerificationTimer(fragment, 3500, 1000).start();


	}
}
