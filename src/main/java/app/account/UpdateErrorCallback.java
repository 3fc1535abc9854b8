/*
 * Handles a failed profile update sent by EditProfileFragment. It dismisses the fragment's loading
 * dialog, turns a 401 into a session close with the fragment as listener, and shows the generic
 * server-error dialog for every other outcome.
 */
package app.account;

import com.taltaro.paymastervirtual.R;

import java.net.HttpURLConnection;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.ApiRequest;
import ui.DialogHelper;
import ui.NavigationHelper;

public class UpdateErrorCallback implements Response.ErrorListener {
    public final EditProfileFragment fragment;
    public final ApiRequest request;

    // -------------------------------------------------------------------------------------------

    public UpdateErrorCallback(EditProfileFragment fragment, final ApiRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onErrorResponse(final VolleyError errorResponse)
    {
        fragment.loadingDialog.dismiss();

        // A null networkResponse means no HTTP response arrived, e.g. on a timeout, and goes
        // straight to the generic dialog.
        if (errorResponse.networkResponse != null)
        {
            switch (errorResponse.networkResponse.statusCode)
            {
                // A 400 shows the same generic message as the fallthrough below but returns early.
                case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                    DialogHelper.getInstance().
                            showDialog(fragment.getString(R.string.error_titulo),
                                    fragment.getString(R.string.error_generico_servidor),
                                    fragment.getString(R.string.Aceptar),
                                    null, 0, 0,
                                    fragment.context, null);
                    return;

                case HttpURLConnection.HTTP_UNAUTHORIZED: // 401

                    // Session closed
                    NavigationHelper.instance.handleSessionClosed(fragment.context, fragment);
                    // Returning skips the generic dialog once the session close has been handed
                    // off.
                    return;
            }
        }

        DialogHelper.getInstance().
                showDialog(fragment.getString(R.string.error_titulo),
                        fragment.getString(R.string.error_generico_servidor),
                        fragment.getString(R.string.Aceptar),
                        null, 0, 0,
                        fragment.context, null);
    }
}
