package app.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.material.textfield.TextInputLayout;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;

/*
 * Pantalla de verificación de la cuenta (6). Recibe "email", "clave" (cifrada) y "nuevo_registro";
 * envía el código recibido por email o pide uno nuevo. Verificada la cuenta, vuelve al inicio de
 * sesión con el resultado "PrepareLoginActivityRequestCode".
 */
public class VerifyUserFragment extends Fragment implements DialogHelper.DialogListener {

	/**
	 * This tags every request of this screen, so that onDestroy cancels exactly these requests.
	 */
	public final String logTag = getClass().getName();

	public Context context;
	public DialogHelper.LoadingDialog loadingDialog;
	public String email, password;
	public boolean newRegister;
	public EditText codeField;
	public TextInputLayout codeLayout;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// The context is kept from onAttach because the dialogs, the keyboard helper and the
		// request queue all need it.
		this.context = context;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_usuario_verificar_usuario, container, false);
		ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_VERIFICAR_USUARIO, getString(R.string.titulo_verificacion_usuario));

		final Bundle arguments = getArguments();
		// Without arguments, email and password stay null. JSONObject.put with a null value
		// removes the key, so the body is then sent without them.
		if (arguments != null) {
			this.email = arguments.getString("email");
			this.password = arguments.getString("clave");
			// A missing "nuevo_registro" counts as false.
			this.newRegister = arguments.getBoolean("nuevo_registro", false);
		}

		this.loadingDialog = DialogHelper.getInstance().createLoadingDialog(this.context);
		this.codeLayout = (TextInputLayout) view.findViewById(R.id.fragmentVerificarUsuario_etCodigoLayout);
		this.codeField = (EditText) view.findViewById(R.id.fragmentVerificarUsuario_etCodigo);

		view.findViewById(R.id.fragmentVerificarUsuario_bVerificar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				verify();
			}
		});
		view.findViewById(R.id.fragmentVerificarUsuario_bSolicitarCodigo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				requestCode();
			}
		});
		return view;
	}

	/*
	 Envía el código introducido; 603 (incorrecto) y 604 (caducado) los trata VerifyUserBadRequestCallback.
	 */
	public void verify() {
		// Clear the error from a previous attempt before checking again.
		this.codeLayout.setError(null);
		final String code = this.codeField.getText().toString().trim();
		// The code is trimmed first, so a code of only spaces counts as empty.
		if (TextUtils.isEmpty(code)) {
			this.codeLayout.setError(getString(R.string.error_field_required));
			this.codeLayout.requestFocus();
			return;
		}

		final ApiRequest request = new ApiRequest(ApiEndpoints.verifyUser);
		request.successCallback = new Response.Listener() {
			@Override
			public void onResponse(final Object data) {
				loadingDialog.dismiss();

				// Cuenta verificada: el inicio de sesión recibe el email y vuelve a mostrarse.
				final Bundle result = new Bundle();
				result.putString("email", email);
				result.putBoolean("nuevo_registro", newRegister);
				// The key must match the one the login screen listens for. Setting the result
				// before the pop lets that screen receive it as it returns.
				getParentFragmentManager().setFragmentResult("PrepareLoginActivityRequestCode", result);
				ActivityMain.current.popFragment();
			}
		};
		request.errorCallback = new VerifyUserBadRequestCallback(this, request);
		send(request, code);
	}

	/*
	 Pide al servidor un código nuevo para el email.
	 */
	public void requestCode() {
		final ApiRequest request = new ApiRequest(ApiEndpoints.requestVerificationCode);
		request.successCallback = new VerifyUserSuccessCallback(this, request);
		request.errorCallback = new VerifyUserNotFoundCallback(this, request);
		// A null code leaves "codigo" out of the body, which then carries only email and clave.
		send(request, null);
	}

	public void send(final ApiRequest request, final String code) {
		// Hide the keyboard before the loading dialog covers the screen.
		DialogHelper.getInstance().hideKeyboard(this.context, getView());

		final JSONObject body = new JSONObject();
		try {
			body.put("email", this.email);
			body.put("clave", this.password);
			if (code != null) {
				body.put("codigo", code);
			}
		}
		catch (final JSONException e) {
			e.printStackTrace();
		}

		// No cancelable mientras viajan datos por la red.
		this.loadingDialog.show(false);
		// The request carries logTag so that onDestroy can cancel it.
		request.send(Request.Method.POST, body, this.context, this.logTag, false);
	}

	// El diálogo del código nuevo (-1) solo informa.
	@Override
	public void onDialogAction(final int dialogId, final int button) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests means no callback runs against a destroyed fragment.
		AppInitializer.getQueue(this.context).cancelAll(this.logTag);
	}
}
