/*
 * Handles a successful profile GET started by ProfileFragment. It parses the body into a Usuario,
 * copies its fields into the global user in MyApplication.container, and fills the fragment's text
 * views from that global user. The fragment must have created its views, calendar and loading
 * dialog before the request was sent, since all three are used here. A body that parses to null
 * leaves the global user and the screen unchanged, but the loader is still dismissed.
 */
package app.account;

import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import com.android.volley.Response;

import network.ApiRequest;

public class LoadProfileCallback implements Response.Listener {

    public final ProfileFragment fragment;
    public final ApiRequest request;

    public LoadProfileCallback(ProfileFragment fragment, ApiRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onResponse(Object response) {

        // Dismissed first, so the loader closes whatever the parse yields.
        fragment.loadingDialog.dismiss();

        // parsear
        Usuario userparse = Convert_lineasjson2lineas.InfoPerfilUsuario(response.toString());
        if (userparse != null) {
            MyApplication.container.user.setNombre(userparse.nombre);
            MyApplication.container.user.setApellido1(userparse.apellido1);
            MyApplication.container.user.setApellido2(userparse.apellido2);
            MyApplication.container.user.setFecha_nacimiento(userparse.fecha_nacimiento);
            MyApplication.container.user.setDireccion(userparse.direccion);
            MyApplication.container.user.setCodigo_postal(userparse.codigo_postal);
            MyApplication.container.user.setTelefono(userparse.telefono);
            MyApplication.container.user.setNif(userparse.nif);

            // A missing nombre, apellido or nif shows as empty text.
            fragment.nameText.setText(Objects.toString(MyApplication.container.user.nombre, "").toUpperCase());
            // Concatena los dos apellidos y lo asigna
            String apellidos =  (Objects.toString(MyApplication.container.user.apellido1, "") + " " +  Objects.toString(MyApplication.container.user.apellido2, "")).toUpperCase();
            fragment.surnameText.setText(MyApplication.container.user.apellido1);
            // Both surnames are joined with a space and upper-cased, a null one counting as empty;
            // e.g. apellido1 Garcia with a null apellido2 gives GARCIA followed by a space.
            fragment.surnameText.setText(apellidos);
            fragment.nifText.setText(Objects.toString(MyApplication.container.user.nif, "").toUpperCase());
            // email is not among the copied fields, so it shows whatever the global user already
            // held.
            fragment.emailText.setText(MyApplication.container.user.email);
            fragment.phoneText.setText(MyApplication.container.user.telefono);

            String fecha = MyApplication.container.user.fecha_nacimiento;
            // This is the same conversion as in the edit form: a yyyy-MM-dd value such as
            // 1990-03-05 is shown as 05/03/1990, and an unparsable one leaves the text unset.
            if ((fecha != null) && !fecha.isEmpty())
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = null;
                try {
                    date = dateFormat.parse(MyApplication.container.user.fecha_nacimiento);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    fragment.calendar.setTime(date);
                    dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    fragment.birthDateText.setText(dateFormat.format(fragment.calendar.getTime()));
                }
            }
            // Address and postal code are joined with a comma, e.g. X and 123 give X, 123.
            String direction = MyApplication.container.user.direccion + ", " +
                    MyApplication.container.user.codigo_postal;
            fragment.addressText.setText(direction);
        }
    }
}
