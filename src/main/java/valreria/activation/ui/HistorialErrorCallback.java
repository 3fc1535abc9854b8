/*
 * Handles a failed history request for ActivationHistoryFragment. It always hides the fragment's
 * progress view, then either routes an HTTP 401 to the shared session-closed handling or refreshes
 * the empty state and shows a generic server-error dialog.
 */
package valreria.activation.ui;

import android.view.View;

import com.taltaro.paymastervirtual.R;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

import network.ApiRequest;

import ui.DialogHelper;
import ui.NavigationHelper;

public class HistorialErrorCallback implements Response.ErrorListener {

    public final ActivationHistoryFragment fragment;
    public final ApiRequest request;

    public HistorialErrorCallback(ActivationHistoryFragment fragment, ApiRequest apiRequest) {
        this.fragment = fragment;
        this.request = apiRequest;
    }

    @Override
    public void onErrorResponse(VolleyError response) {
        fragment.progressView.setVisibility(View.GONE);
        NetworkResponse httpResponse = response.networkResponse;
        // Volley leaves networkResponse null when no HTTP reply arrived, as on a timeout or lost
        // connection; those cases fall through to the generic dialog.
        if (httpResponse != null) {
            if (httpResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 returns here, so neither the empty-state refresh nor the dialog follows.
                NavigationHelper.instance.handleSessionClosed(fragment.context, fragment);
                return;
            }
        }
        fragment.updateEmptyState();
        DialogHelper.getInstance().showDialog(fragment.getString(R.string.error_titulo),
                fragment.getString(R.string.error_generico_servidor),
                fragment.getString(R.string.Aceptar),
                null,
                0,
                0, fragment.context,
                null);
    }
}
