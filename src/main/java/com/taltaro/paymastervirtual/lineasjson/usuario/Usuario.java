package com.taltaro.paymastervirtual.lineasjson.usuario;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile as the server sends it (Gson binds the fields by name) plus the session data
 * (userID, token, email, clave) set after the login.
 */
public class Usuario {
	public int userID;
	/**
	 * The server's "access_token" key fills token. Renaming the field keeps the binding; changing
	 * the annotation breaks it.
	 */
	@SerializedName("access_token")
	public String token;
	public String email;
	public String clave;
	public String nif;
	public String nombre;
	public String apellido1;
	public String apellido2;
	/**
	 * Names with underscores match the server's JSON keys as they are. Gson binds by field name,
	 * so renaming one stops it being filled.
	 */
	public String fecha_nacimiento;
	public String direccion;
	public String codigo_postal;
	public String telefono;

	public void setNif(String nif) {
		this.nif = nif;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	public void setFecha_nacimiento(String fecha_nacimiento) {
		this.fecha_nacimiento = fecha_nacimiento;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setCodigo_postal(String codigo_postal) {
		this.codigo_postal = codigo_postal;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
}
