package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * The app's message dialogs, toasts, loading spinner and keyboard hiding.
 */
public class DialogHelper {

	/**
	 * Created once when the class loads. It holds no state, so all callers share it.
	 */
	public static final DialogHelper instance = new DialogHelper();

	public static DialogHelper getInstance() {
		return instance;
	}

	/** Gets the dialogId given to showDialog and the DialogInterface.BUTTON_* pressed. */
	public interface DialogListener {
		void onDialogAction(int dialogId, int button);
	}

	/** A spinner dialog: created hidden, shown when a request starts, dismissed by its callbacks. */
	public static class LoadingDialog extends Dialog {
		public LoadingDialog(Context context) {
			super(context);
			// The spinner is the whole content of the dialog.
			setContentView(new ProgressBar(context));
		}

		/** Shows the spinner; with cancelable false the user cannot close it while data travels. */
		public void show(boolean cancelable) {
			// Set before show so this showing uses it.
			setCancelable(cancelable);
			show();
		}
	}

	public LoadingDialog createLoadingDialog(Context context) {
		return new LoadingDialog(context);
	}

	/**
	 * Shows a message with a positive and an optional (non-null) negative button; icon is a
	 * drawable id or 0. Either button reports to listener, when there is one.
	 */
	public AlertDialog showDialog(String title, String message, String positive, String negative, int icon,
			final int dialogId, Context context, final DialogListener listener) {
		// One handler for both buttons: which is BUTTON_POSITIVE or BUTTON_NEGATIVE. Without a
		// listener the buttons just close the dialog.
		DialogInterface.OnClickListener click = (dialog, which) -> {
			if (listener != null) {
				listener.onDialogAction(dialogId, which);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, click);
		// A null negative label means a single-button dialog.
		if (negative != null) {
			builder.setNegativeButton(negative, click);
		}
		if (icon != 0) {
			builder.setIcon(icon);
		}
		// Builds and displays at once. The dialog is returned so callers can dismiss it.
		return builder.show();
	}

	public void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** Hides the soft keyboard of the activity that context is. */
	public void hideKeyboard(Context context) {
		if (context instanceof Activity) {
			// The decor view is the window's root, so it carries the window token. Other contexts
			// do nothing.
			hideKeyboard(context, ((Activity) context).getWindow().getDecorView());
		}
	}

	/** Hides the soft keyboard of view's window; a null view (no view any more) is skipped. */
	public void hideKeyboard(Context context, View view) {
		// view.getWindowToken() is only read when there is a view.
		if (view != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
