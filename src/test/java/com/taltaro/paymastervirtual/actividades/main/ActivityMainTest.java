package com.taltaro.paymastervirtual.actividades.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taltaro.paymastervirtual.R;

import app.account.ChangePasswordFragment;
import app.account.UserRegistrationFragment;
import valreria.activation.ui.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void showScreenStacksScreensAndTheTopScreenClearsTheStack() {
		// setup() drives the activity through create, start and resume, so its fragment manager
		// and container exist before showScreen is called.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();

		main.showScreen(ActivityMain.SCREEN_FRAGMENT_REGISTRO, null);
		Bundle args = new Bundle();
		args.putString("k", "v");
		main.showScreen(ActivityMain.SCREEN_FRAGMENT_CAMBIAR_CLAVE, args);
		// Runs the queued fragment transactions, so the container and back stack reflect both
		// showScreen calls.
		idle();
		Fragment shown = fm.findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof ChangePasswordFragment);
		assertEquals("v", shown.getArguments().getString("k"));
		assertEquals("fragmentModificarClaveUsuario", shown.getTag());
		// Each of the two screens added one entry, so there are two.
		assertEquals(2, fm.getBackStackEntryCount());

		// Popping disabled: the stack stays, but the call still reports a non-empty stack.
		main.allowPopBack = false;
		assertTrue(main.popFragment());
		idle();
		assertEquals(2, fm.getBackStackEntryCount());
		main.allowPopBack = true;
		assertTrue(main.popFragment());
		idle();
		assertEquals(1, fm.getBackStackEntryCount());
		assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof UserRegistrationFragment);

		// The top screen empties the stack and, like the login screen, adds no entry.
		main.showScreen(ActivityMain.SCREEN_FRAGMENT_TOP, null);
		idle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof MainMenuFragment);
		// With the stack empty, popFragment reports false.
		assertFalse(main.popFragment());
	}

	@Test
	public void aRecreatedActivityKeepsItsScreenAndOnlyBackPops() {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		controller.get().showScreen(ActivityMain.SCREEN_FRAGMENT_REGISTRO, null);
		idle();
		// recreate destroys the activity and builds a new one. The fragment comes back from saved
		// state, and the title must be restored along with it.
		controller.recreate();
		ActivityMain main = controller.get();
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof UserRegistrationFragment);
		assertEquals(main.getString(R.string.titulo_registro_usuario), main.titleView.getText().toString());
		// A key other than back must leave the stack alone.
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		assertEquals(1, fm.getBackStackEntryCount());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, fm.getBackStackEntryCount());
	}

	/**
	 * Runs everything queued on the main looper; nothing posted there runs until this is called.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
