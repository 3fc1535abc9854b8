/*
 * Shows an edit form pre-filled from the global user in MyApplication.container, checks it when
 * the save button or the phone field's done action fires, and sends the profile as a PUT request.
 * onCreateView builds the form and the birth date picker. attemptSave checks the fields in order
 * and stops at the first failure, and update builds the JSON body and attaches
 * UpdateSuccessCallback and UpdateErrorCallback. Those callbacks read this fragment's public
 * fields: the captured values, the loading dialog and the context. The birth date is kept in
 * calendar, which the picker writes and the save step reads, so the value sent comes from calendar
 * rather than from the text field.
 */
package app.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.DialogHelper;
import ui.NavigationHelper;

public class EditProfileFragment extends androidx.fragment.app.Fragment implements DialogHelper.DialogListener, NavigationHelper.SessionCloseListener
{
    /**
     * The full class name, e.g. app.account.EditProfileFragment, tags the update request so
     * onDestroy can cancel it; every instance shares the same value.
     */
    public final String tag = getClass().getName();

    // ---- Validar datos -------------------------------------------------------------------------

    public ApiEndpoints validator;

    // ---- Estilo Material -----------------------------------------------------------------------

    public NestedScrollView scrollView;

    public TextInputLayout nameLayout;
    public TextInputLayout surname1Layout;
    public TextInputLayout surname2Layout;
    public TextInputLayout birthDateLayout;
    public TextInputLayout addressLayout;
    public TextInputLayout postalCodeLayout;
    public TextInputLayout phoneLayout;

    // ---- Captura datos modificar ---------------------------------------------------------------

    public EditText nameEdit;
    public EditText surname1Edit;
    public EditText surname2Edit;

    public EditText birthDateEdit;
    /**
     * Holds the birth date being edited. onCreateView sets it from the stored profile date if that
     * parses, otherwise it keeps the current moment; each picker choice then overwrites it, and
     * attemptSave formats it for the request.
     */
    public Calendar calendar;
    /**
     * Created with the fragment but fired only by the picker that birthDateEdit opens, which
     * exists only after onCreateView has assigned calendar. The picker's month is zero-based like
     * Calendar.MONTH, so it is stored as is: choosing 5 March 1990 arrives as (1990, 2, 5) and
     * updateLabel shows 05/03/1990.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    public EditText addressEdit;

    public EditText postalCodeEdit;

    public EditText phoneEdit;

    // ---- Contexto, Callback --------------------------------------------------------------------

    public Context context;
    public androidx.fragment.app.FragmentActivity activity;

    // ---- loader --------------------------------------------------------------------------------

    public DialogHelper.LoadingDialog loadingDialog;

    // ---- Campos válidados ----------------------------------------------------------------------

    public String name;
    /**
     * These hold the values captured by the last attemptSave; UpdateSuccessCallback copies them
     * into the global user once the server accepts the update.
     */
    public String surname1;
    public String surname2;
    /**
     * Holds the text with slashes turned into dashes during the checks, then the yyyy-MM-dd form
     * of calendar once they pass; the global user receives that second form.
     */
    public String birthDate;
    public String address;
    public String postalCode;
    public String phone;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Stored because onCreateView needs it for the loading dialog and the date picker, and
        // attach runs before the view is created.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for onViewCreated, which sets the keyboard mode on the activity window.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usuario_modificar_perfil_usuario, container, false);

        // validate data
        validator = new ApiEndpoints();

        // loader
        loadingDialog = DialogHelper.getInstance().createLoadingDialog(context);

        // Get a handle to all views of interest.
        calendar = Calendar.getInstance();
        // Each field is looked up twice: its text is read from the EditText, while error messages
        // are set on its TextInputLayout.
        nameEdit       = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etNombre);
        surname1Edit   = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etApellido1);
        surname2Edit   = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etApellido2);
        birthDateEdit  = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etFecha);
        addressEdit    = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etDireccion);
        postalCodeEdit = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etCP);
        phoneEdit      = (EditText) view.findViewById(R.id.activityModificarPerfilUsuario_etTelefono);

        nameLayout       = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etNombreLayout);
        surname1Layout   = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etApellido1Layout);
        surname2Layout   = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etApellido2Layout);
        birthDateLayout  = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etFechaLayout);
        birthDateEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The picker opens on calendar's current date, so it starts at the stored birthday
                // when one parsed, otherwise at today.
                new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        addressLayout    = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etDireccionLayout);
        postalCodeLayout = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etCPLayout);
        phoneLayout      = (TextInputLayout) view.findViewById(R.id.activityModificarPerfilUsuario_etTelefonoLayout);

        // rellenar valores
        nameEdit.setText(MyApplication.container.user.nombre);
        surname1Edit.setText(MyApplication.container.user.apellido1);
        surname2Edit.setText(MyApplication.container.user.apellido2);
        scrollView = (NestedScrollView) view.findViewById(R.id.activityModificarPerfilUsuario_scrollview);
        // Profile dates are stored as yyyy-MM-dd and shown as dd/MM/yyyy, e.g. 1990-03-05 becomes
        // 05/03/1990. A null, empty or unparsable value leaves the field blank and calendar at the
        // current time.
        if ((MyApplication.container.user.fecha_nacimiento != null) && (! MyApplication.container.user.fecha_nacimiento.isEmpty()) )
        {
            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = null;
            try {
                date = dateFormat.parse(MyApplication.container.user.fecha_nacimiento);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                calendar.setTime(date);
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                birthDateEdit.setText(dateFormat.format(calendar.getTime()));
            }
        }
        addressEdit.setText(MyApplication.container.user.direccion);
        postalCodeEdit.setText(MyApplication.container.user.codigo_postal);
        phoneEdit.setText(MyApplication.container.user.telefono);

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // IME_NULL covers the Enter key of a hardware keyboard, so both it and the soft
                // keyboard's done action submit the form. Returning true consumes the event; any
                // other action falls through to default handling.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL)
                {
                    // hide keyboard
                    DialogHelper.getInstance().hideKeyboard(context);

                    attemptSave();
                    return true;
                }
                return false;
            }
        });

        Button saveButton = (Button) view.findViewById(R.id.activityModificarPerfilUsuario_bGuardar);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attemptSave();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The soft input mode belongs to the whole activity window and stays set after this
        // fragment leaves. ADJUST_RESIZE shrinks the window when the keyboard opens, so the scroll
        // view can still reach fields the keyboard would cover.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // ---------------------------------------------------------------------------------------------

    private void updateLabel()
    {
        // Uses the same dd/MM/yyyy pattern as onCreateView, so the field shows one format whether
        // it was pre-filled or picked.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        birthDateEdit.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Clears old errors and snapshots every field, then checks them in screen order. Because each
     * later check also needs !cancel, only the first failing field is marked: with name and phone
     * both empty, only the name layout shows an error. surname2 is never checked, so it may be
     * empty.
     */
    private void attemptSave()
    {
        // Reset errors.
        nameLayout.setError(null);
        surname1Layout.setError(null);
        surname2Layout.setError(null);
        birthDateLayout.setError(null);
        addressLayout.setError(null);
        postalCodeLayout.setError(null);
        phoneLayout.setError(null);

        // Store values at the time of the save attempt.
        name = nameEdit.getText().toString();
        surname1 = surname1Edit.getText().toString();
        surname2 = surname2Edit.getText().toString();
        birthDate = birthDateEdit.getText().toString().replace("/", "-");
        address = addressEdit.getText().toString();
        postalCode = postalCodeEdit.getText().toString();
        phone = phoneEdit.getText().toString();

        boolean cancel = false;
        // Points at the layout of the first failing field; it is set whenever cancel becomes true,
        // so it is non-null when cancel is read below.
        View focusView = null;

        // Check fields.
        if (TextUtils.isEmpty(name))
        {
            nameLayout.setError(getString(R.string.error_field_required));
            focusView = nameLayout;
            cancel = true;
        }
        if (TextUtils.isEmpty(surname1) && (! cancel))
        {
            surname1Layout.setError(getString(R.string.error_field_required));
            focusView = surname1Layout;
            cancel = true;
        }
        if (TextUtils.isEmpty(birthDate) && (! cancel))
        {
            birthDateLayout.setError(getString(R.string.error_field_required));
            focusView = birthDateLayout;
            cancel = true;
        }
        else if (validator.isInvalidDate(birthDate) && (! cancel))
        {
            // The date is non-empty here and validator.isInvalidDate rejected its dashed form
            // (05/03/1990 is checked as 05-03-1990), so the date message is shown instead of the
            // required-field one.
            birthDateLayout.setError(getString(R.string.error_field_date));
            focusView = birthDateLayout;
            cancel = true;
        }
        if (TextUtils.isEmpty(address) && (! cancel))
        {
            addressLayout.setError(getString(R.string.error_field_required));
            focusView = addressLayout;
            cancel = true;
        }
        if (TextUtils.isEmpty(postalCode) && (! cancel))
        {
            postalCodeLayout.setError(getString(R.string.error_field_required));
            focusView = postalCodeLayout;
            cancel = true;
        }
        if (TextUtils.isEmpty(phone) && (! cancel))
        {
            phoneLayout.setError(getString(R.string.error_field_required));
            focusView = phoneLayout;
            cancel = true;
        }

        // The scroll is posted to the scroll view rather than run now, so ScrollToViewTask runs
        // later on the UI thread, after the current event handling.
        if (cancel) {
            // There was an error; don't attempt updating and focus the first
            // form field with an error.
            focusView.requestFocus();

            // scroll to the field with the error on the UI message loop
            scrollView.post( new ScrollToViewTask(this, focusView) );
        }
        else
        {
            // Show a progress spinner and send the profile update.

            // convertir birthDate de Date a String
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // The date sent is taken from calendar in the server's yyyy-MM-dd pattern, not from
            // the typed text; e.g. a calendar on 5 March 1990 is sent as 1990-03-05.
            birthDate = dateFormat.format(calendar.getTime());
            update(name, surname1, surname2, birthDate, address, postalCode, phone);
        }
    }

    /**
     * Shows the loading dialog and fills the update URL with the user id and token from the global
     * user. Both callbacks are attached before the request is sent, and whichever one runs
     * dismisses the loader.
     */
    private void update(final String name, final String surname1, final String surname2, final String birthDate, final String address, final String postalCode, final String phone)
    {
        loadingDialog.show(false);

        final String url = String.format(ApiEndpoints.UPDATE_PROFILE_URL, String.valueOf(MyApplication.container.user.userID), MyApplication.container.user.token);
        ApiRequest request = new ApiRequest(url);
        request.successCallback = new UpdateSuccessCallback(this, request);
        request.errorCallback = new UpdateErrorCallback(this, request);

        // setup request
        JSONObject paraPost = new JSONObject();
        try
        {
            // Every field is sent whether or not it changed.
            paraPost.put("nombre", name);
            paraPost.put("apellido1", surname1);
            paraPost.put("apellido2", surname2);
            paraPost.put("fecha_nacimiento", birthDate);
            paraPost.put("direccion", address);
            paraPost.put("codigo_postal", postalCode);
            paraPost.put("telefono", phone);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // start the request
        request.send(Request.Method.PUT, paraPost, context, tag, false);
    }

    /**
     * Cancels any update still queued under this fragment's tag, the one passed to send, so Volley
     * does not deliver its response to a destroyed fragment; it then hides the keyboard using the
     * fragment's view.
     */
    @Override
    public void onDestroy()
    {
        // cancel request
        AppInitializer.getQueue(context).cancelAll(tag);

        DialogHelper.getInstance().hideKeyboard(context, getView());

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_MODIFICAR_PERFIL, getString(R.string.titulo_modificar_perfil_usuario));
    }

    /**
     * Only dialog id 1 is acted on. UpdateSuccessCallback shows its confirmation with that id and
     * this fragment as listener, so accepting it pops the edit screen; the error dialogs pass no
     * listener.
     */
    @Override
    public void onDialogAction(int dialogId, int button)
    {
        // return to the previous screen after the success dialog
        if (dialogId == 1)
        {
            ActivityMain.current.popFragment();
            return;
        }
    }

    // impedir la navegacion de vuelta a las pantallas autenticadas privadas
    @Override
    public void onSessionClosed()
    {
        // On a 401, UpdateErrorCallback hands this fragment to NavigationHelper as its
        // session-close listener. Popping the screen and then posting an empty result under
        // CloseSessionRequestCode lets whatever listener the parent fragment manager holds for
        // that key react.
        ActivityMain.current.popFragment();
        Bundle results = new Bundle();
        getParentFragmentManager().setFragmentResult("CloseSessionRequestCode", results);
    }
}
