/*
 * Runs once at process start. It configures ApiEndpoints, creates the shared AppContainer in the
 * static container field and builds the current Usuario from the stored session fields. It then
 * publishes the application context to AppContextProvider and calls AppInitializer.init, so later
 * code can read container.user and container.preferences.
 */
package com.taltaro.paymastervirtual;

import android.app.Application;
import android.content.Context;

import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;

import appstate.AppContainer;

import api.ApiEndpoints;

import network.AppInitializer;

import app.nfc.recharge.AppContextProvider;

import preferences.SessionPrefs;

public class MyApplication extends Application {

	public static AppContainer container;

	@Override
	public void onCreate() {
		super.onCreate();

		ApiEndpoints.configure(false);

		//Crear contenedor de dependencias
		container = new AppContainer(0);
		Context applicationContext = getApplicationContext();
		// Preferences are created only if the new container has none. They must exist before the
		// user fields below are copied from them.
		if (container.preferences == null) {
			container.preferences = new SessionPrefs(applicationContext);
		}

		// CARGAR USUARIO A PARTIR DE LAS PREFERENCIAS
		final Usuario usuario = new Usuario();
		container.user = usuario;
		SessionPrefs prefs = container.preferences;
		usuario.email = prefs.email;
		usuario.token = prefs.token;
		usuario.userID = prefs.userID;
		usuario.nombre = prefs.nombre;
		usuario.apellido1 = prefs.apellido1;
		usuario.apellido2 = prefs.apellido2;

		//Contexto global
		AppContextProvider.getInstance().context = getApplicationContext();

		// INICIALIZACIÓN
		AppInitializer.init(this);
	}
}
