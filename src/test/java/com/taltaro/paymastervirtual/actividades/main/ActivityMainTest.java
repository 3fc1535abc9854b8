package com.taltaro.paymastervirtual.actividades.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void showScreenStacksScreensAndTheTopScreenClearsTheStack() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();

		main.showScreen(ActivityMain.SCREEN_FRAGMENT_REGISTRO, null);
		Bundle args = new Bundle();
		args.putString("k", "v");
		main.showScreen(ActivityMain.SCREEN_FRAGMENT_CAMBIAR_CLAVE, args);
		idle();
		Fragment shown = fm.findFragmentById(R.id.fragment_container);
		assertTrue(shown instanceof ChangePasswordFragment);
		assertEquals("v", shown.getArguments().getString("k"));
		assertEquals("fragmentModificarClaveUsuario", shown.getTag());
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
		assertFalse(main.popFragment());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
