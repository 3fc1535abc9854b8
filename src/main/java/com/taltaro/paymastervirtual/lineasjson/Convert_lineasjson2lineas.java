/*
 * Turns server JSON strings into model objects with one shared Gson instance, and extracts a
 * Volley error's response body as a JSONObject. The three string converters return null for null
 * input; InfoPerfilUsuario and InfoRecarga also return null for malformed JSON.
 */
package com.taltaro.paymastervirtual.lineasjson;

import com.android.volley.VolleyError;
import com.taltaro.paymastervirtual.lineasjson.activaciones.Activacion;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Convert_lineasjson2lineas {
	private static final Gson gson = new Gson();

	public static Usuario InfoPerfilUsuario(final String jsonString) {
		if(jsonString == null) {
			return null;
		}

		Usuario usuario = null;
		try {
			usuario = gson.fromJson(jsonString, Usuario.class);
		} catch (final JsonSyntaxException e) {
			// JSON no válido: se devuelve null
		}
		return usuario;
	}

	public static Recarga InfoRecarga(final String jsonString) {

		if(jsonString == null) {
			return null;
		}

		Recarga o = null;
		try {
			o = gson.fromJson(jsonString, Recarga.class);
		} catch (final JsonSyntaxException e) {
			// JSON no válido: se devuelve null
		}
		return o;
	}

	/**
	 * Reads the "Recargas" array and maps each element to an Activacion, so
	 * {"Recargas":[{...},{...}]} gives two entries. With no such key the list is empty; on
	 * JSONException the entries parsed so far are returned.
	 */
	public static ArrayList<Activacion> ObtenerHistorialActivaciones(String jsonString) {

		if (jsonString == null) {
			return null;
		}

		ArrayList<Activacion> lista = new ArrayList<Activacion>();

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("Recargas")) {
				JSONArray recargasArray = jsonObject.getJSONArray("Recargas");
				for (int i = 0; i < recargasArray.length(); i++) {
					JSONObject unidadObject = recargasArray.getJSONObject(i);
					// Each element is turned back into a string so Gson can map it; a Gson failure
					// here is not a JSONException and is not caught.
					Activacion record = gson.fromJson(unidadObject.toString(), Activacion.class);
					lista.add(record);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lista;
	}


	public static JSONObject ResponseBodyErrorVolley(final VolleyError volleyError) {
		JSONObject jObj = null;
		String json;

		// The body is decoded as UTF-8. Null is returned when there is no response or body, or
		// when the body is not a JSON object.
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			try {
				json = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
				jObj = new JSONObject(json);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return jObj;
	}
}
