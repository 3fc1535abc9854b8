package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.taltaro.paymastervirtual.R;

/**
 * A message with an Aceptar button, shown as soon as it is made. kind 1 is an error, kind 2 a
 * success: each shows its icon.
 */
public class InfoDialog {

	public final AlertDialog dialog;

	public InfoDialog(Context context, int kind, String title, String message, boolean cancelable) {
		// Any kind other than 2 gets the error icon, not only 1. The null listener makes Aceptar
		// just close the dialog.
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setIcon(kind == 2 ? R.drawable.ic_icono_operacion_realizada : R.drawable.ic_icono_operacion_no_realizada)
				.setPositiveButton(R.string.Aceptar, null).setCancelable(cancelable).show();
	}
}
