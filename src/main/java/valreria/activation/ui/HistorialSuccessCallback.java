/*
 * Fills ActivationHistoryFragment's list from a successful history response: it hides progress,
 * empties the adapter, parses the response text into fragment.activaciones and copies the entries
 * into the adapter.
 */
package valreria.activation.ui;

import android.view.View;

import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;

import com.android.volley.Response;

import network.ApiRequest;

public class HistorialSuccessCallback implements Response.Listener {

    public final ActivationHistoryFragment fragment;
    public final ApiRequest request;

    public HistorialSuccessCallback(ActivationHistoryFragment fragment, ApiRequest apiRequest) {
        this.fragment = fragment;
        this.request = apiRequest;
    }

    @Override
    public void onResponse(Object response) {
        fragment.progressView.setVisibility(View.GONE);
        // The list is cleared before parsing, so a null or empty result leaves it empty instead of
        // keeping earlier rows.
        fragment.adapter.items.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.activaciones = Convert_lineasjson2lineas.ObtenerHistorialActivaciones(response.toString());
        fragment.updateEmptyState();
        // Rows are added only when the parse produced at least one entry; updateEmptyState has
        // already run before this point.
        if (fragment.activaciones != null && fragment.activaciones.size() >= 1) {
            fragment.adapter.items.addAll(fragment.activaciones);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
