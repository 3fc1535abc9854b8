/*
 * Lets the keyboard action key submit the recovery email: a Done action or an IME_NULL event hides
 * the keyboard, then runs the same submitEmail path as the reset button.
 */
package app.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ui.DialogHelper;

/*
 * Manejador de eventos cuando se pulsa "Intro".
 */

public class RecoverPasswordEditorActionListener implements TextView.OnEditorActionListener {

	public final PasswordRecovery recovery;
	public final Context context;


	/*
	 * Constructor parametrizado.
	 */
	public RecoverPasswordEditorActionListener(final PasswordRecovery recovery, final Context cxt) {
		this.recovery = recovery;
		this.context = cxt;
	}


	@Override
	public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {

		if (id == EditorInfo.IME_ACTION_DONE ||
		    id == EditorInfo.IME_NULL) {

			// Ocultar el teclado.
			DialogHelper.getInstance().hideKeyboard(this.context);
			PasswordRecovery.submitEmail(this.recovery);
			return true;
		}
		// Any other action id returns false, so the field handles it in its default way.
		return false;
	}
}
