package valreria.activation.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.taltaro.paymastervirtual.MyApplication;
import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.taltaro.paymastervirtual.lineasjson.activaciones.Activacion;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import java.util.ArrayList;

import api.ApiEndpoints;
import network.ApiRequest;
import network.AppInitializer;
import ui.NavigationHelper;

/**
 * Recharge history (screen 3): each time its view is created it asks the server for the user's
 * activations (HistorialSuccessCallback / HistorialErrorCallback fill the list) and shows a text
 * when there are none.
 */
public class ActivationHistoryFragment extends Fragment implements NavigationHelper.SessionCloseListener {
    public Context context;
    public View progressView;
    public TextView emptyText;
    public ArrayList<Activacion> activaciones;
    public RegistroAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the list and for cancelling through the queue in onDestroy.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valreria_historial_activaciones, container, false);
        progressView = view.findViewById(R.id.fragmentHistorialActivaciones_progreso);
        emptyText = (TextView) view.findViewById(R.id.fragmentHistorialActivaciones_tvVacio);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.fragmentHistorialActivaciones_lista);
        list.setLayoutManager(new LinearLayoutManager(context));
        // A fresh, empty adapter for each view. The callbacks get this fragment and fill the list.
        adapter = new RegistroAdapter();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Visible before the request goes out.
        progressView.setVisibility(View.VISIBLE);
        // A user must be logged in; a null user throws here.
        Usuario user = MyApplication.container.user;
        // rechargeHistoryUrl takes two %s arguments, the user id and the token, in that order.
        ApiRequest request = new ApiRequest(String.format(ApiEndpoints.rechargeHistoryUrl, String.valueOf(user.userID), user.token));
        request.successCallback = new HistorialSuccessCallback(this, request);
        request.errorCallback = new HistorialErrorCallback(this, request);
        // The fragment's tag is the request's tag; onDestroy cancels by it. Volley's cancelAll
        // throws on a null tag, so the fragment must be added with a tag. false: the history
        // always comes from the server.
        request.send(Request.Method.GET, null, context, getTag(), false);
    }

    /**
     * Shows the empty text while there is no activation to list (none parsed yet, or none at all).
     */
    public void updateEmptyState() {
        // null (no reply parsed yet) counts as empty.
        emptyText.setVisibility((activaciones == null || activaciones.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so coming back from another screen restores the title.
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_HISTORIAL_ACTIVACIONES, getString(R.string.fragmentHistorialActivaciones_titulo));
    }

    @Override
    public void onDestroy() {
        // Cancels every request sent from this fragment's views, since all share the tag. Volley
        // delivers no callback for a cancelled request.
        AppInitializer.getQueue(context).cancelAll(getTag());
        super.onDestroy();
    }

    @Override
    public void onSessionClosed() {
        // Pops itself first, then sends the result. The main menu's listener receives it once that
        // screen is started again and opens the login screen.
        ActivityMain.current.popFragment();
        getParentFragmentManager().setFragmentResult("CloseSessionRequestCode", new Bundle());
    }

    /**
     * The list's rows: one activation each, with its card number, title and activation date.
     */
    public static class RegistroAdapter extends RecyclerView.Adapter<RegistroAdapter.RowHolder> {
        /**
         * The rows shown are these items, not the fragment's activaciones list.
         */
        public final ArrayList<Activacion> items = new ArrayList<Activacion>();

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // false: the RecyclerView attaches the row itself.
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_valreria_historial_activacion, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Activacion activacion = items.get(position);
            // The card number fills the string's argument as text.
            holder.cardText.setText(holder.itemView.getContext().getString(R.string.fragmentValreriaVirtualActivarRecarga_tvTarjeta, String.valueOf(activacion.getTarjetaNumero())));
            holder.titleText.setText(activacion.getTitulo());
            holder.dateText.setText(activacion.getFecha_activacion());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class RowHolder extends RecyclerView.ViewHolder {
            public final TextView cardText;
            public final TextView titleText;
            public final TextView dateText;

            public RowHolder(View row) {
                super(row);
                cardText = (TextView) row.findViewById(R.id.itemHistorialActivacion_tvTarjeta);
                titleText = (TextView) row.findViewById(R.id.itemHistorialActivacion_tvTitulo);
                dateText = (TextView) row.findViewById(R.id.itemHistorialActivacion_tvFecha);
            }
        }
    }
}
