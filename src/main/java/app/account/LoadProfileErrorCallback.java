package app.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.R;

import java.net.HttpURLConnection;

import network.ApiRequest;
import ui.DialogHelper;
import ui.NavigationHelper;

/**
 * Error handler for the profile request: a 401 starts the session-closed flow, every other failure
 * shows the generic server error.
 */
public class LoadProfileErrorCallback implements Response.ErrorListener
{
    public final ProfileFragment fragment;
    public final ApiRequest request;

    public LoadProfileErrorCallback(ProfileFragment fragment, final ApiRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onErrorResponse(final VolleyError errorResponse)
    {
        // Dismiss the loading dialog first, so it never stays up over the session-closed flow or
        // the error dialog.
        fragment.loadingDialog.dismiss();

        // networkResponse is null when no HTTP reply came (no connection, timeout), and those
        // cases get the generic error.
        if ((errorResponse.networkResponse != null) && (errorResponse.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED))
        {
            // Session closed
            NavigationHelper.instance.handleSessionClosed(fragment.context, fragment);
            // Return here so the generic error dialog is not shown on top of the session-closed
            // flow.
            return;
        }

        DialogHelper.getInstance().
                showDialog(fragment.getString(R.string.error_titulo),
                        fragment.getString(R.string.error_generico_servidor),
                        fragment.getString(R.string.Aceptar),
                        null, 0, 0,
                        fragment.context, null);
    }
}
