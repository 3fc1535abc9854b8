package app.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;
import ui.DialogHelper.LoadingDialog;

/**
 * Registration form. It validates the fields in a fixed order and stops at the first error, then
 * POSTs the data to ApiEndpoints.registration.
 */
public class UserRegistrationFragment extends Fragment {

	public EditText emailField;
	public EditText passwordField;
	public EditText nifField;
	public EditText nameField;
	public EditText surname1Field;
	public EditText surname2Field;
	public EditText dateField;
	public EditText addressField;
	public EditText postalCodeField;
	public EditText phoneField;
	public CheckBox termsCheckBox;
	public NestedScrollView scrollView;
	public LoadingDialog loadingIndicator;
	public TextInputLayout emailLayout;
	public TextInputLayout passwordLayout;
	public TextInputLayout nifLayout;
	public TextInputLayout nameLayout;
	public TextInputLayout surname1Layout;
	public TextInputLayout surname2Layout;
	public TextInputLayout addressLayout;
	public TextInputLayout postalCodeLayout;
	public TextInputLayout phoneLayout;
	public TextInputLayout dateLayout;
	public CountDownTimer timer = null;

	public Calendar calendar;
	public ApiEndpoints validator;
	public Button submitButton;
	public Context context;
	public FragmentActivity activity;


	/**
	 * Network requests are tagged with this name, and onDestroy() cancels by the same tag.
	 */
	public final String logTag = this.getClass().getName();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflating the layout.
		final View view = inflater.inflate(R.layout.fragment_usuario_registro_usuario, container, false);

		// Establece el título de la pantalla.
		ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_REGISTRO, getString(R.string.titulo_registro_usuario));

		// Recupera la instancia del calendario
		this.calendar = Calendar.getInstance();

		// Objeto con las cadenas de validación para el registro.
		this.validator = new ApiEndpoints();

		// Inicializamos el formulario de registro.
		this.emailField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etEmail);
		this.passwordField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etClave);
		this.nifField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etnif);
		this.nameField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etNombre);
		this.surname1Field = (EditText) view.findViewById(R.id.activityRegistroUsuario_etApellido1);
		this.surname2Field = (EditText) view.findViewById(R.id.activityRegistroUsuario_etApellido2);
		this.dateField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etFecha);
		this.addressField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etDireccion);
		this.postalCodeField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etCP);
		this.phoneField = (EditText) view.findViewById(R.id.activityRegistroUsuario_etTelefono);
		this.termsCheckBox = (CheckBox) view.findViewById(R.id.activityRegistroUsuario_cbCondiciones);
		this.scrollView = (NestedScrollView) view.findViewById(R.id.activityRegistroUsuario_scrollview);

		// Inicializamos los formularios de edición de datos.
		this.emailLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etEmailLayout);
		this.passwordLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etClaveLayout);
		this.nifLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etnifLayout);
		this.nameLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etNombreLayout);
		this.surname1Layout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etApellido1Layout);
		this.surname2Layout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etApellido2Layout);
		this.addressLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etDireccionLayout);
		this.postalCodeLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etCPLayout);
		this.phoneLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etTelefonoLayout);
		this.dateLayout = (TextInputLayout) view.findViewById(R.id.activityRegistroUsuario_etFechaLayout);

		// Manejador de eventos cuando se hace click sobre la fecha de nacimiento.
		this.dateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View clickview) {
				// Mostramos el diálogo con el DatePicker para introducir la fecha de nacimiento.
				new DatePickerDialog(
					context,
					AlertDialog.THEME_HOLO_LIGHT,
					dateSetListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)
				).show();
			}
		});

		// Crea el indicador de progreso.
		this.loadingIndicator = DialogHelper.getInstance().createLoadingDialog(this.context);

		// Manejador de eventos para ver las condiciones del registro.
		final TextView tCondiciones = (TextView) view.findViewById(R.id.activityRegistroUsuario_tCondiciones);
		// Underlines the text so it reads as a link, while keeping the existing paint flags.
		tCondiciones.setPaintFlags(tCondiciones.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		tCondiciones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Vemos el documento de condiciones del registro.
				final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/legal/politica-de-privacidad"));
				startActivity(webIntent);
			}
		});


		// Inicializamos los eventos en el botón, para gestionar el submit del formulario.
		this.submitButton = (Button) view.findViewById(R.id.activityRegistroUsuario_bcrear);

		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Reseteamos cualquier error provocado con anterioridad.
				emailLayout.setError(null);
				passwordLayout.setError(null);
				nifLayout.setError(null);
				nameLayout.setError(null);
				surname1Layout.setError(null);
				surname2Layout.setError(null);
				dateLayout.setError(null);
				addressLayout.setError(null);
				postalCodeLayout.setError(null);
				phoneLayout.setError(null);

				// Cargamos los datos del formulario.
				email = emailField.getText().toString();
				password = passwordField.getText().toString();
				final String nif = nifField.getText().toString();
				final String name = nameField.getText().toString();
				final String surname1 = surname1Field.getText().toString();
				final String surname2 = surname2Field.getText().toString();
				// The date is changed from dd/MM/yyyy to dd-MM-yyyy only for the isInvalidDate
				// check. The value sent comes from calendar, not from this text.
				final String date = dateField.getText().toString().replace("/", "-");
				final String address = addressField.getText().toString();
				final String postalCode = postalCodeField.getText().toString();
				final String phone = phoneField.getText().toString();

				boolean cancel = false;
				View focusView = null;

				// Chequeamos si los datos introducidos son válidos.
				// Primero el nombre:
				if (TextUtils.isEmpty(name)) {
					nameLayout.setError(getString(R.string.error_field_required));
					focusView = nameLayout;
					cancel = true;
				}

				// Each check after the first also tests !cancel, so only the first failing field
				// gets an error and the focus.
				if (TextUtils.isEmpty(surname1) && !cancel) {
					surname1Layout.setError(getString(R.string.error_field_required));
					focusView = surname1Layout;
					cancel = true;
				}

				if (TextUtils.isEmpty(nif) && !cancel) {
					nifLayout.setError(getString(R.string.error_field_required));
					focusView = nifLayout;
					cancel = true;
				}

				if (TextUtils.isEmpty(phone) && !cancel) {
					phoneLayout.setError(getString(R.string.error_field_required));
					focusView = phoneLayout;
					cancel = true;
				}

				// Chequeamos la fecha.
				if (TextUtils.isEmpty(date) && !cancel) {
					dateLayout.setError(getString(R.string.error_field_required));
					focusView = dateLayout;
					cancel = true;
				}
				else if (validator.isInvalidDate(date) && !cancel) {
					dateLayout.setError(getString(R.string.error_field_date));
					focusView = dateLayout;
					cancel = true;
				}

				// Dirección postal.
				if (TextUtils.isEmpty(address) && !cancel) {
					addressLayout.setError(getString(R.string.error_field_required));
					focusView = addressLayout;
					cancel = true;
				}

				// Código postal.
				if (TextUtils.isEmpty(postalCode) && !cancel) {
					postalCodeLayout.setError(getString(R.string.error_field_required));
					focusView = postalCodeLayout;
					cancel = true;
				}

				// El usuario introduce su email.
				if (TextUtils.isEmpty(email) && !cancel) {
					emailLayout.setError(getString(R.string.error_field_required));
					focusView = null;
					cancel = true;
				}
				else if (validator.isInvalidEmail(email) && !cancel) {
					emailLayout.setError(getString(R.string.error_invalid_email));
					focusView = null;
					cancel = true;
				}

				// En último lugar comprobamos posible error en la password del usuario.
				if ((TextUtils.isEmpty(password) || validator.isInvalidPassword(password)) && !cancel) {
					passwordLayout.setError(getString(R.string.error_invalid_password));
					focusView = null;
					cancel = true;
				}

				// The terms check runs last. A toast is shown instead of a field error.
				if (!termsCheckBox.isChecked() && !cancel) {
					DialogHelper.getInstance().showToast(getString(R.string.activityRegistroUsuario_condiciones), context);
					cancel = true;
				}

				if (cancel) {
					// Ha ocurrido un error en el formulario, cargamos el foco donde corresponda.
					if (focusView != null) {
						focusView.requestFocus();

						// Posted to the scroll view so the scroll runs after the layout pass, once
						// getTop() reflects the focused view's position.
						scrollView.post(new ScrollToViewRunnable(UserRegistrationFragment.this, focusView));

					}
				}
				else {

					// Transforma la clave antes de enviarla al servidor.
					password = validator.encrypt(password);

					// Pasa el email a minúsculas.
					email = email.toLowerCase(Locale.ROOT);
					final String finalNif = nif.toUpperCase();
					// Formatted from calendar rather than from the text field. With no date
					// picked, calendar keeps the time from onCreateView.
					final String finalDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());

					// Deshabilitar botón submit
					submitButton.setEnabled(false);

					// Ponemos la app no cancelable mientras viajan datos por la red.
					loadingIndicator.show(false);

					final ApiRequest apiRequest = new ApiRequest(ApiEndpoints.registration);
					apiRequest.successCallback = new RegistrationSuccessCallback(UserRegistrationFragment.this, apiRequest);
					apiRequest.errorCallback = new RegistroErrorHandler(UserRegistrationFragment.this, apiRequest);

					// Crea el objeto JSON con datos.
					final JSONObject body = new JSONObject();

					try {
						// Establece el EMAIL del usuario
						body.put("email", email);

						// Establece la clave del usuario.
						body.put("clave", password);

						// Establece el NIF del usuario
						body.put("nif", finalNif);

						// Establecer el nombre del usuario.
						body.put("nombre", name);

						// Establece el resto de datos del usuario.
						body.put("apellido1", surname1);
						body.put("apellido2", surname2);
						body.put("fecha_nacimiento", finalDate);
						body.put("direccion", address);
						body.put("codigo_postal", postalCode);
						body.put("telefono", phone);
					}
					catch (final JSONException e) {
						// A put failure is only printed. The request is still sent, possibly with
						// missing fields.
						e.printStackTrace();
					}

					// Envia la petición al servidor.
					apiRequest.send(Request.Method.POST, body, context, logTag, false);

				}
			}
		});


		return view;
	}



	/**
	 * A field initializer, so it exists before onCreateView wires the date click to it. Months are
	 * 0-based, as Calendar expects.
	 */
	public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			UserRegistrationFragment.this.updateDateField();
		}

	};

	/**
	 * Writes the picked date as dd/MM/yyyy, e.g. 5 March 1990 as 05/03/1990.
	 */
	private void updateDateField() {
		final String dateFormat = "dd/MM/yyyy";
		final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

		this.dateField.setText(sdf.format(calendar.getTime()));
	}


	/**
	 * Shared with RegistrationSuccessCallback, which reads email after a successful submit. By
	 * then it is lower-cased.
	 */
	public String email;
	public String password;

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// Guarda el contexto.
		this.context = context;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Guarda la actividad.
		activity = getActivity();
	}


	@Override
	public void onDestroy() {
		// Destructor principal de la Clase.
		DialogHelper.getInstance().hideKeyboard(this.context, getView());

		// Cancela las peticiones de red asociadas a esta clase.
		// Cancels every in-flight request tagged with logTag, so callbacks do not run against a
		// destroyed fragment.
		AppInitializer.getQueue(this.context).cancelAll(this.logTag);

		// Stops a pending VerificationTimer started by the success callback.
		if (this.timer != null) {
			// Cancel the timer.
			this.timer.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
	}


	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// La ventana se redimensiona cuando aparece el teclado (adjustResize).
		this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

}
