package app.account;

import android.view.View;

/*
 Runnable para mover el ScrollView.
 */
public class ScrollToViewRunnable implements Runnable {

	public final UserRegistrationFragment fragment;
	public final View view;

	public ScrollToViewRunnable(final UserRegistrationFragment fragment, final View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {
		// Scroll al inicio del elemento seleccionado.
		this.fragment.scrollView.scrollTo(0, this.view.getTop());
	}
}
