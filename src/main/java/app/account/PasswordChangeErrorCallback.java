/*
 * Turns a failed password-change request from ChangePasswordFragment into a dialog or a session
 * close. The progress indicator is dismissed first, then the HTTP status decides. A 400 whose
 * error body carries an estado of 607 or 608 shows that code's own message, and a 401 hands the
 * fragment to NavigationHelper as a closed session. Every other case, including a failure with no
 * HTTP response at all, falls through to the generic server-error dialog.
 */
package app.account;

import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.ApiRequest;
import ui.DialogHelper;
import ui.NavigationHelper;

public class PasswordChangeErrorCallback implements Response.ErrorListener
{
    public final ChangePasswordFragment activity;
    public final ApiRequest request;

    // -------------------------------------------------------------------------------------------

    public PasswordChangeErrorCallback(ChangePasswordFragment activity, final ApiRequest request)
    {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onErrorResponse(final VolleyError errorResponse)
    {
        activity.progressController.dismiss();

        // networkResponse is null when no HTTP response arrived, e.g. on a timeout or a lost
        // connection, so those cases skip the switch and get the generic dialog.
        if (errorResponse.networkResponse != null)
        {
            switch (errorResponse.networkResponse.statusCode)
            {
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                    JSONObject jObjError = Convert_lineasjson2lineas.ResponseBodyErrorVolley( errorResponse );
                    // estado starts at -1, so a value that getInt cannot read matches neither
                    // code. A null error body or one without estado skips this block and reaches
                    // the break below.
                    if ( (jObjError != null) && (! jObjError.isNull("estado")) ) {
                        int estado = -1;
                        try {
                            estado = jObjError.getInt("estado");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (estado == 607)
                        {
                            DialogHelper.getInstance().
                                    showDialog(activity.context.getString(R.string.error_titulo),
                                            activity.context.getString(R.string.activityModificarClave_error_607),
                                            activity.context.getString(R.string.Aceptar), null, 0, 0,
                                            activity.context, null);
                            return;
                        }
                        else if (estado == 608)
                        {
                            DialogHelper.getInstance().
                                    showDialog(activity.context.getString(R.string.error_titulo),
                                            activity.context.getString(R.string.activityModificarClave_error_608),
                                            activity.context.getString(R.string.Aceptar), null, 0, 0,
                                            activity.context, null);
                            return;
                        }
                    }

                    // Any other estado on a 400 leaves the switch and reaches the generic dialog.
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401

                    // Session closed
                    NavigationHelper.instance.handleSessionClosed(activity.context, activity);
                    // The return skips the generic dialog, since the session-close handling takes
                    // over.
                    return;
            }
        }

        DialogHelper.getInstance().
                showDialog(activity.context.getString(R.string.error_titulo),
                        activity.context.getString(R.string.error_generico_servidor),
                        activity.context.getString(R.string.Aceptar), null, 0, 0,
                        activity.context, null);
    }
}
