package valreria.activation.ui;

import android.view.View;

import com.taltaro.paymastervirtual.R;

import e1.l_2;
import e1.p_2;
import e1.s_2;

import t1.ApiRequest;

import u1.DialogHelper;
import u1.NavigationHelper;

import w3.AppConstants;

public class HistorialErrorCallback implements p_2.a_2 {

    public final ActivationHistoryFragment fragment;
    public final ApiRequest callbackContext;

    public HistorialErrorCallback(ActivationHistoryFragment fragment, ApiRequest apiRequest) {
        this.fragment = fragment;
        this.callbackContext = apiRequest;
    }

    /**
     * The request failed: a 401 leads to the session-expired flow instead of the generic error
     * dialog.
     */
    @Override
    public void a(s_2 response) {
        final int level = AppConstants.debugLevel;
        ActivationHistoryFragment fragment = this.fragment;
        fragment.progressView.setVisibility(View.GONE);
        l_2 httpResponse = response.c;
        // The response can be absent, for example when there was no reply at all. In that case the
        // generic error is shown.
        if (httpResponse != null) {
            if (httpResponse.a == 401) {
                NavigationHelper.instance.showSessionExpired(fragment.context, fragment);
                return;
            }
        }
        // The empty state is refreshed so the list does not keep showing the loading state behind
        // the dialog.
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
