package valreria.activation.ui;

import android.view.View;

import com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.paymastervirtual.lineasjson.activaciones.Activacion;

import com.android.volley.Response;

import network.ApiRequest;

import config.AppConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistorialSuccessCallback implements Response.Listener {

    public final ActivationHistoryFragment fragment;
    public final ApiRequest callbackContext;

    public HistorialSuccessCallback(ActivationHistoryFragment fragment, ApiRequest apiRequest) {
        this.fragment = fragment;
        this.callbackContext = apiRequest;
    }

    /**
     * The request succeeded: the old rows are cleared and the observers notified before parsing,
     * so an empty or unusable reply leaves an empty list instead of stale data.
     */
    @Override
    public void onResponse(Object tag) {
        JSONObject jsonObject = (JSONObject) tag;
        final int level = AppConstants.logLevel;
        ActivationHistoryFragment fragment = this.fragment;
        fragment.progressView.setVisibility(View.GONE);
        ActivationHistoryFragment.RegistroAdapter registroFragment = fragment.registroFragment;
        registroFragment.items.clear();
        registroFragment.notifyDataSetChanged();
        fragment.activaciones = Convert_lineasjson2lineas.ObtenerHistorialActivaciones(jsonObject.toString());
        // The empty view is updated before any rows are added back, using the list that was just
        // parsed.
        fragment.updateEmptyState();
        ArrayList<Activacion> listaregistros = fragment.activaciones;
        // Rows are added only when the parsed list is not null and has at least one entry.
        if (listaregistros != null && listaregistros.size() >= 1) {
            ActivationHistoryFragment.RegistroAdapter registroFragment1 = fragment.registroFragment;
            ArrayList<Activacion> arrayList1 = fragment.activaciones;
            registroFragment1.items.addAll(arrayList1);
            registroFragment1.notifyDataSetChanged();
        }
    }
}
