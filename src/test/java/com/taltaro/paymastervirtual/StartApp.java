package com.taltaro.paymastervirtual;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.taltaro.paymastervirtual.actividades.main.ActivityMain;
import com.taltaro.paymastervirtual.actividades.splash.ActivitySplash;

import java.math.BigInteger;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import card.StandInCard;
import server.PaymasterServer;

/**
 * The host's part of a start, with Robolectric as the device: launch the launcher activity, let
 * the main looper run past the splash delay, start the activity the app asked for, and print what
 * the screen shows. Run by the README's "Start the app" command (mvn test -Dtest=StartApp); the
 * name keeps it out of the plain `mvn test` run. The server stand-in runs beside it, and the user's
 * input comes from the property steps: "type ID TEXT", "click ID", "dialog ok|cancel", "back",
 * "wait SECONDS", "date YYYY-MM-DD" (picks it in the open date picker), "restart" (the next start
 * of the app, same saved preferences), "buy CARD" (the server stand-in holds a recharge for a
 * TransGCv2 stand-in card), "tap CARD" (that card is held to the phone), "expire EMAIL" (the server
 * ends that session: its next call gets 401), separated by ';' (ID is a view's id name;
 * "mail:EMAIL" stands for the last mail the server sent to EMAIL). -Daccount=EMAIL:KEY adds a
 * verified account to the server before the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCard.Shadow.class)
public class StartApp {

	/**
	 * Static so that step() reaches the server started in start().
	 */
	static PaymasterServer server;
	/**
	 * One card per number, so "buy" and "tap" of the same number share a card whose recharged
	 * bytes match.
	 */
	static final Map<String, StandInCard> cards = new HashMap<>();

	/** Launches ActivitySplash and returns the activity in front once the main looper has run for seconds. */
	public static Activity launch(long seconds) throws Exception {
		Activity front = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Checking once a second picks up each startActivity and builds that activity. Only the
		// front activity's next start is read, one per second.
		for (long s = 0; s < seconds; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(front).getNextStartedActivity();
			if (next != null) {
				// What Android does with startActivity: create and resume the activity it names.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				front = Robolectric.buildActivity(type, next).setup().get();
			}
		}
		// The final idle runs what the last setup posted.
		shadowOf(Looper.getMainLooper()).idle();
		return front;
	}

	/** The visible fragments and the texts on the screen, one line each. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getSimpleName() + "\n");
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				// Only visible fragments are listed. The tag printed can be null.
				if (f.isVisible()) {
					out.append("Fragment: ").append(f.getClass().getSimpleName()).append(" (").append(f.getTag()).append(")\n");
				}
			}
		}
		texts(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("Dialog:\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	static void texts(View view, StringBuilder out) {
		// An invisible view hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint instead.
			CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Runs the main looper (and Volley's answers to it) until done holds, at most 5 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// 500 × 10 ms ≈ 5 s. A timeout returns without failing, so callers assert the outcome
		// themselves. The sleep gives background threads time to post back.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs what was posted after the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with that id name in the activity's window or, first, in the showing dialogs (latest first). */
	public static View view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Latest dialog first, so a field in the top dialog wins over a view with the same id
		// beneath it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			View found = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
			if (found != null) {
				return found;
			}
		}
		return activity.findViewById(id);
	}

	/** Puts the text in the EditText with that id name. */
	public static void type(Activity activity, String idName, String text) {
		((EditText) view(activity, idName)).setText(text);
	}

	/** The screen in ActivityMain's fragment container. */
	public static Fragment front(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** The error that the TextInputLayout with that id name shows, or null. */
	public static String error(Activity activity, String idName) {
		CharSequence error = ((TextInputLayout) view(activity, idName)).getError();
		return error == null ? null : error.toString();
	}

	/** The message of the alert dialog in front, or null when none shows. */
	public static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	/** Does what the user's step says, then lets the app answer it. */
	public static void step(Activity activity, String step) throws InterruptedException {
		// Limit 3 keeps spaces in the typed text: "type name a b" types "a b". A missing text
		// types "".
		String[] word = step.trim().split(" ", 3);
		switch (word[0]) {
			case "type": type(activity, word[1], word.length > 2 ? word[2] : ""); break;
			case "click": view(activity, word[1]).performClick(); break;
			// Any word but "ok" presses the negative button of the latest alert dialog.
			case "dialog": ShadowAlertDialog.getLatestAlertDialog().getButton(word[1].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick(); break;
			case "back": activity.onBackPressed(); break;
			// The same 80-digit hex form as the activation test, so a later "tap" of that number
			// matches.
			case "buy": server.addRecharge(word[1], "TransGCv2", 17, "10.00", Map.of("1", String.format("%080X", new BigInteger(1, card(word[1]).recharged())))); break;
			case "tap": ((ActivityMain) activity).onNewIntent(card(word[1]).tap()); break;
			case "expire": server.expireSession(word[1]); break;
			case "date": {
				String[] ymd = word[1].split("-");
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				// DatePicker months count from 0: "2024-03-15" becomes month 2.
				picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
				picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
				break;
			}
			case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(word[1]))); break;
			default: throw new IllegalArgumentException("unknown step: " + step);
		}
		// A fixed 150 × 10 ms ≈ 1.5 s of idling and sleeping, with no end condition, for the app's
		// answer to arrive.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static StandInCard card(String number) {
		// The same number always returns the same card. New ones end in year 99.
		return cards.computeIfAbsent(number, n -> StandInCard.transGCv2(Long.parseLong(n), 99));
	}

	@Test
	public void start() throws Exception {
		server = new PaymasterServer();
		server.start();
		// Without the property, "" splits into one element, so no account is added. A value with a
		// second ':' adds none either.
		String[] account = System.getProperty("account", "").split(":"); // optional seed: -Daccount=email:key
		if (account.length == 2) server.addAccount(account[0], account[1], true);
		Activity front = launch(3);
		System.out.print(screen(front));
		// The map is read live. Its text is compared after each step so that only new mail is
		// printed.
		Map<String, String> mailed = server.mail;
		String seen = mailed.toString();
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.isBlank()) {
				continue;
			}
			for (String email : mailed.keySet()) {
				// "mail:EMAIL" is replaced by that mail's text before the step runs. Unknown
				// addresses are left as typed.
				step = step.replace("mail:" + email, mailed.get(email));
			}
			// Counted before the step so that only a toast the step caused is printed.
			int toasts = ShadowToast.shownToastCount();
			if (step.trim().equals("restart")) {
				// onCreate runs again on the same Application, as on the next start. Saved
				// preferences stay.
				RuntimeEnvironment.getApplication().onCreate();
				front = launch(3);
			} else {
				step(front, step);
			}
			System.out.print("\n> " + step.trim() + "\n" + screen(front));
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (!mailed.toString().equals(seen)) {
				seen = mailed.toString();
				System.out.println("Mail (server stand-in): " + seen);
			}
		}
		server.stop();
	}
}
