package app.account;

import android.view.View;

/*
 * Manejador de eventos que cierra el diálogo emergente.
 */

public class DismissDialogClickListener implements View.OnClickListener {

	public final PasswordRecovery recovery;

	/*
	 * Constructor parametrizado.
	 */
	public DismissDialogClickListener(final PasswordRecovery recovery) {
		this.recovery = recovery;
	}


	@Override
	public void onClick(final View viewClosingDialog) {
		// Throws if recovery.dialog is still null. Unlike the success callback, this does not
		// check for null.
		this.recovery.dialog.dismiss();
	}
}
