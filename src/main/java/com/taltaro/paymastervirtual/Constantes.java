/*
 * Holds app-wide constants: a tag prefix, development and production service base URLs, a
 * terms-of-use URL, and a 15000 ms TPV data resend wait.
 */
package com.taltaro.paymastervirtual;

public class Constantes {

	// CONSTANTES GENERALES
	public static final String APP_TAG = "ValreriaVirtual_";
	public static final String URL_BASE_DES = "https://dev-server.example:48443/ValreriaVirtual/jersey/";
	public static final String URL_BASE_PROD = "https://api-server.example:8443/ValreriaVirtual/jersey/";
	public static final String URL_CONDICIONES_DE_USO = "https://legal.example/legal/politica-de-privacidad";

	// CONSTANTES TPV
	public static final long TPV_TIEMPO_ESPERA_REENVIO_DATOS_MILLIS = 15000;
}
