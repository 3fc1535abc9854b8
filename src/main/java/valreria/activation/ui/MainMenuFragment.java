package valreria.activation.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.taltaro.paymastervirtual.R;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;

/**
 * Main menu (screen 1): opens activation (2), history (3) and profile (9). The "CloseSessionRequestCode"
 * result, which a screen sends when the server closed the session, returns to the login screen (4).
 */
public class MainMenuFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delivered once this screen is started again, after the sending screen popped itself.
        getParentFragmentManager().setFragmentResultListener("CloseSessionRequestCode", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // No arguments for the login screen.
                ActivityMain.current.showScreen(ActivityMain.SCREEN_FRAGMENT_LOGIN, null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valreria_menu_principal, container, false);
        // Screens 2, 3 and 9, as in the class comment.
        openOnClick(view, R.id.fragmentMenuPrincipal_bActivarRecarga, ActivityMain.SCREEN_FRAGMENT_ACTIVAR_RECARGA);
        openOnClick(view, R.id.fragmentMenuPrincipal_bHistorial, ActivityMain.SCREEN_FRAGMENT_HISTORIAL_ACTIVACIONES);
        openOnClick(view, R.id.fragmentMenuPrincipal_bPerfil, ActivityMain.SCREEN_FRAGMENT_PERFIL);
        return view;
    }

    /**
     * screen is final so the anonymous listener can capture it.
     */
    public void openOnClick(View view, int buttonId, final int screen) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.current.showScreen(screen, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top screen's title is the app's name.
        ActivityMain.current.setScreenTitle(ActivityMain.SCREEN_FRAGMENT_TOP, getString(R.string.app_name));
    }
}
