/*
 * Hosts every screen of the app as fragments in R.id.fragment_container and manages the toolbar
 * title and up arrow. showScreen maps a SCREEN_FRAGMENT_* id to a fragment. Login and the main
 * menu replace the container with no back stack entry, while the other screens go through
 * replaceFragment, which animates and records a back stack entry. The back key, the up arrow and
 * popFragment pop that stack, gated by allowPopBack and by whether the manager's state is saved.
 * Fragments call setScreenTitle to pick logo or back-arrow mode, and the static current field lets
 * other code reach the live instance.
 */
package com.taltaro.paymastervirtual.actividades.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taltaro.paymastervirtual.R;

import listeners.TitleClickListener;

import fragments.BaseFragment;

import valreria.activation.ui.ActivarRecargaFragment;
import valreria.activation.ui.ActivationHistoryFragment;
import valreria.activation.ui.MainMenuFragment;

import app.account.UserRegistrationFragment;
import app.account.LoginFragment;
import app.account.ChangePasswordFragment;
import app.account.EditProfileFragment;
import app.account.ProfileFragment;
import app.account.VerifyUserFragment;

public class ActivityMain extends AppCompatActivity {

	// Pantallas
	public static final int SCREEN_FRAGMENT_TOP = 1;
	/**
	 * Screen ids accepted by showScreen and setScreenTitle; an id with no case in showScreen's
	 * switch adds no fragment.
	 */
	public static final int SCREEN_FRAGMENT_ACTIVAR_RECARGA = 2;
	public static final int SCREEN_FRAGMENT_HISTORIAL_ACTIVACIONES = 3;
	public static final int SCREEN_FRAGMENT_LOGIN = 4;
	public static final int SCREEN_FRAGMENT_REGISTRO = 5;
	public static final int SCREEN_FRAGMENT_VERIFICAR_USUARIO = 6;
	public static final int SCREEN_FRAGMENT_MODIFICAR_PERFIL = 7;
	public static final int SCREEN_FRAGMENT_CAMBIAR_CLAVE = 8;
	public static final int SCREEN_FRAGMENT_PERFIL = 9;

	// Modos de navegación de la barra
	public static final int SHOW_LOGO = 1;
	/**
	 * Navigation modes for setTitleAndNavigation: SHOW_LOGO hides the up arrow and SHOW_NAV_BACK
	 * shows it.
	 */
	public static final int SHOW_NAV_BACK = 2;

	public final String className = getClass().getName();
	public Toolbar toolbar;
	public ActionBar actionBar;
	public TextView titleView;
	public String versionName;
	/**
	 * When false, popFragment and the up arrow leave the back stack as it is.
	 */
	public boolean allowPopBack = true;
	/**
	 * Set in onCreate and onResume, so it points at the most recently created or resumed instance
	 * (restored screens reach it before the resume); cleared when that instance is destroyed.
	 */
	public static ActivityMain current;
    public int screenIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.activity_main);

        // Buscar toolbar en el layout
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        // Configurar ActionBar si se encontró la toolbar
        if (toolbar != null) {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setTitle(null);

                titleView = findViewById(R.id.toolbar_title);

				// The version name is read once from the package info; on NameNotFoundException it
				// stays null.
				if (versionName == null) {
					try {
						versionName = getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

				titleView.setOnClickListener(new TitleClickListener(this));
            }
        }

        // Pantalla inicial: inicio de sesión; a recreated activity keeps its restored screens
		if (savedInstanceState == null) {
			showScreen(SCREEN_FRAGMENT_LOGIN, null);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delete key is always consumed here, so it never reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		}

		// The back key pops a fragment when the stack is not empty. In that case it returns
		// false, so the event is not reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && popFragment()) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The up arrow triggers onBackPressed only when popping is allowed and there is an
			// entry to pop; the home item is reported as handled in every case.
			if (allowPopBack && getSupportFragmentManager().getBackStackEntryCount() != 0) {
				onBackPressed();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false only when the back stack is empty. Otherwise it returns true even if nothing
	 * was popped, because allowPopBack is false, the state is already saved, or popBackStack threw
	 * IllegalStateException.
	 */
	public boolean popFragment() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() <= 0) {
			return false;
		}

		try {
			// Popping after the state is saved throws IllegalStateException, so the check skips
			// it; the catch handles the same exception raised in other ways.
			if (allowPopBack && !fragmentManager.isStateSaved()) {
				fragmentManager.popBackStack();
			}
		} catch (final IllegalStateException ignored) {
		}

		return true;
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A new intent is forwarded only to the fragment currently in the container, and only if
		// it is a BaseFragment.
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onNewIntent(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on resume so the resumed instance replaces any other instance that set current
		// in its onCreate.
		current = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer instance, already stored in current, from being cleared
		// when an older one is destroyed.
		if (current == this) {
			current = null;
		}
	}

    /**
     * Attaches parametros as the fragment's arguments, picks the animations and places the
     * fragment in the container under tag argumentSetActual. It records a back stack entry with
     * the same name, so one pop undoes the transaction. The four animations are enter, exit, pop
     * enter and pop exit.
     */
    public final void replaceFragment(Fragment contenido, Bundle parametros, String argumentSetActual, boolean animarFwd, boolean saltarAtras) {
		if (parametros != null) {
			contenido.setArguments(parametros);
		}

		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = manager.beginTransaction();

		if (animarFwd) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_from_right_left, R.anim.fade_out,
				R.anim.fade_out, R.anim.slide_from_left_right);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		}

		// With saltarAtras the previous fragment stays in the container beneath the new one;
		// otherwise it is replaced.
		if(saltarAtras) {
			// Añadir sobre el fragment actual en lugar de reemplazarlo
			fragmentTransaction.add(R.id.fragment_container, contenido, argumentSetActual);
		} else {
			fragmentTransaction.replace(R.id.fragment_container, contenido, argumentSetActual);
		}

		fragmentTransaction.addToBackStack(argumentSetActual);
		fragmentTransaction.commit();
	}

	public void showScreen(int screenType, final Bundle parametros) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// If this is the top screen, clear the back stack.
		if ((fragmentManager.getBackStackEntryCount() > 0) && (screenType == SCREEN_FRAGMENT_TOP)) {
			try {
				if (!fragmentManager.isStateSaved()) {
					fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} catch (final IllegalStateException ignored) {
			}
		}

		switch (screenType) {
			case SCREEN_FRAGMENT_VERIFICAR_USUARIO:
				// Every back stack screen below uses fade animations (animarFwd false) and
				// replaces the current fragment (saltarAtras false).
				replaceFragment(new VerifyUserFragment(), parametros, "fragmentVerificarUsuario", false, false);
				break;

			case SCREEN_FRAGMENT_LOGIN: {
				// Pantalla raíz: sin animación ni pila de retroceso
				final Fragment fragment = new LoginFragment();
				if (parametros != null) {
					fragment.setArguments(parametros);
				}
				final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment, "fragmentIniciarSesion");
				// commit, not commitAllowingStateLoss, is used, so showing a root screen after the
				// state is saved throws IllegalStateException.
				fragmentTransaction.commit();
				break;
			}

			case SCREEN_FRAGMENT_TOP: {
				// Pantalla raíz: sin animación ni pila de retroceso
				final Fragment fragment = new MainMenuFragment();
				if (parametros != null) {
					fragment.setArguments(parametros);
				}
				final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment, "fragmentMenuPrincipal");
				fragmentTransaction.commit();
				break;
			}

			case SCREEN_FRAGMENT_REGISTRO:
				replaceFragment(new UserRegistrationFragment(), parametros, "fragmentRegistroUsuario", false, false);
				break;

			case SCREEN_FRAGMENT_CAMBIAR_CLAVE:
				replaceFragment(new ChangePasswordFragment(), parametros, "fragmentModificarClaveUsuario", false, false);
				break;

			case SCREEN_FRAGMENT_MODIFICAR_PERFIL:
				replaceFragment(new EditProfileFragment(), parametros, "fragmentModificarPerfilUsuario", false, false);
				break;

			case SCREEN_FRAGMENT_PERFIL:
				replaceFragment(new ProfileFragment(), parametros, "fragmentPerfilUsuario", false, false);
				break;

			case SCREEN_FRAGMENT_ACTIVAR_RECARGA:
				replaceFragment(new ActivarRecargaFragment(), parametros, "fragmentActivarRecarga", false, false);
				break;

			case SCREEN_FRAGMENT_HISTORIAL_ACTIVACIONES:
				replaceFragment(new ActivationHistoryFragment(), parametros, "fragmentHistorialActivaciones", false, false);
				break;
		}
	}

	public void setScreenTitle(int screenType, String title) {
		// TOP and LOGIN are root screens and show the logo; any other id shows the back arrow. For
		// example, setScreenTitle(SCREEN_FRAGMENT_PERFIL, "Perfil") sets the text and enables the
		// up arrow.
		final int navMode = (screenType == SCREEN_FRAGMENT_TOP || screenType == SCREEN_FRAGMENT_LOGIN) ? SHOW_LOGO : SHOW_NAV_BACK;
		setTitleAndNavigation(navMode, title);
	}

	public final void setTitleAndNavigation(int navMode, String title) {
		// A null title keeps the current text, so a caller can change only the navigation mode.
		if (titleView != null && title != null) {
			titleView.setText(title);
		}

		// Any navMode other than the two constants leaves the up arrow as it is.
		switch (navMode) {
			case SHOW_NAV_BACK:
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
				break;
			case SHOW_LOGO:
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(false);
				}
				break;
		}
	}
}
