/*
 * Handles a successful profile update. The response body is ignored, and the values
 * EditProfileFragment captured in its last attemptSave are copied into the global user. A
 * confirmation dialog is then shown with id 1 and the fragment as listener, which
 * EditProfileFragment.onDialogAction uses to pop the edit screen.
 */
package app.account;

import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;

import com.android.volley.Response;

import network.ApiRequest;
import ui.DialogHelper;

public class UpdateSuccessCallback implements Response.Listener
{
    public final EditProfileFragment fragment;
    public final ApiRequest request;

    // -------------------------------------------------------------------------------------------

    public UpdateSuccessCallback(EditProfileFragment fragment, final ApiRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onResponse(final Object response)
    {
        fragment.loadingDialog.dismiss();

        // actualiza el objeto global User.
        MyApplication.container.user.nombre = fragment.name;
        MyApplication.container.user.apellido1 = fragment.surname1;
        MyApplication.container.user.apellido2 = fragment.surname2;
        // birthDate already holds the yyyy-MM-dd form, the pattern EditProfileFragment parses when
        // it next opens.
        MyApplication.container.user.fecha_nacimiento = fragment.birthDate;
        MyApplication.container.user.direccion = fragment.address;
        MyApplication.container.user.codigo_postal = fragment.postalCode;
        MyApplication.container.user.telefono = fragment.phone;

        // show a confirmation dialog; the fragment handles its result.
        DialogHelper.getInstance().
                showDialog(fragment.getString(R.string.titulo_perfilActualizado),
                        fragment.getString(R.string.guardar_cambios),
                        fragment.getString(R.string.Aceptar),
                        null, 0, 1,
                        fragment.context, fragment);
    }
}
