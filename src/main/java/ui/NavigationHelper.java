package ui;

import android.content.Context;

import com.taltaro.paymastervirtual.R;

/**
 * What happens when the server refuses the session (HTTP 401).
 */
public class NavigationHelper {

	public static final NavigationHelper instance = new NavigationHelper();

	public interface SessionCloseListener {
		void onSessionClosed();
	}

	/** Tells the user that the session expired, then lets the listener leave the screen. */
	public void handleSessionClosed(Context context, SessionCloseListener listener) {
		// No listener: Aceptar only closes the dialog.
		DialogHelper.getInstance().showDialog(context.getString(R.string.sesion_caducada_titulo),
				context.getString(R.string.sesion_caducada_mensaje), context.getString(R.string.Aceptar), null, 0, 0,
				context, null);
		// Runs right after the dialog is shown, without waiting for Aceptar.
		listener.onSessionClosed();
	}
}
