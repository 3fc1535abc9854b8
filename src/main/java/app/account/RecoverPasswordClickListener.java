package app.account;

import android.view.View;

/*
 * Manejador de eventos cuando se hace click sobre el botón de restablecer clave.
 */

public class RecoverPasswordClickListener implements View.OnClickListener {

	public final PasswordRecovery recovery;


	/*
	 * Constructor parametrizado.
	 */
	public RecoverPasswordClickListener(final PasswordRecovery recovery) {
		this.recovery = recovery;
	}


	@Override
	public void onClick(final View view) {

		// Validation and sending live in PasswordRecovery.submitEmail. This only forwards the
		// click.
		PasswordRecovery.submitEmail(this.recovery);
	}
}
