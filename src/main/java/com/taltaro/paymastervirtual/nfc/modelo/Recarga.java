/*
 * Request and response model for a top-up on a card, whose JSON fields are mapped by Gson. The
 * caller fills the application, card and user ids. The server's reply then supplies the result
 * flag, message, error codes, balances before and after, amounts, date, terminal and a list of
 * extra id/value pairs. Callers check resultado_operacion against the two constants to tell
 * success from failure.
 */
package com.taltaro.paymastervirtual.nfc.modelo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Recarga {
    /**
     * Values expected in resultado_operacion; NOK equals the int default, so a reply without the
     * field reads as failure.
     */
    public static final int RESULTADO_OPERACION_OK = 1;
    public static final int RESULTADO_OPERACION_NOK = 0;

    private String appID;
    private String tarjetaID;
    private int codigo;
    private String importe_anterior;
    private String importe_posterior;
    private String idRecarga;
    private int userID;
    private int resultado_operacion;
    /**
     * Gson reads and writes this field under the JSON key "mensaje" instead of the field name.
     */
    @SerializedName(value = "mensaje")
    private String mensaje_servidor;
    /**
     * Gson keys these two on the field names app_err_cod and app_err_str, not on the getter or
     * setter names below.
     */
    private String app_err_cod;
    private String app_err_str;

    /**
     * Amounts are kept as the text received, so no rounding or parsing happens here.
     */
    private String importe_real_recarga;
    private String importe_efectivo_recarga;
    private String bonificacion_recarga;
    private String fecha_recarga;
    private String terminal;

    /**
     * Mapped to the JSON key "Valores"; it starts as an empty list, so an object made by its
     * constructor never returns null here.
     */
    @SerializedName(value = "Valores")
    private List<Valores> valores = new ArrayList<>();

    public String getMensaje_servidor() {
        return mensaje_servidor;
    }

    /*Devuelve 0 =-> Operacion Incorrecta
               1 =-> Operacion Correcta
               (ya que si no viene ningun dato desde el servidor la variable mantendra valor 0*/
    public int getResultado_operacion() {
        return resultado_operacion;
    }

    public String getIdRecarga() {
        return idRecarga;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it alter this Recarga.
     */
    public List<Valores> getValores() {
        return valores;
    }

    public void setAppID(String appID) {


        this.appID = appID;
    }



    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setTarjetaID(String tarjetaID) {


        this.tarjetaID = tarjetaID;
    }


    public int getCodigo() {
        return codigo;
    }
    public String getAppErrorString() {
        return app_err_str;
    }
    public String getAppErrorCod() {
        return app_err_cod;
    }


    public String getImporte_anterior() {
        return importe_anterior;
    }


    public String getImporte_posterior() {
        return importe_posterior;
    }


    public void setIdRecarga(String idRecarga) {
        this.idRecarga = idRecarga;
    }

    public void setAppErrorCod(String app_err_cod) {
        this.app_err_cod = app_err_cod;
    }

    public void setAppErrorString(String app_err_str) {
        this.app_err_str = app_err_str;
    }

    public void setImporte_anterior(String importe_anterior) {
        this.importe_anterior = importe_anterior;
    }

    public void setImporte_posterior(String importe_posterior) {
        this.importe_posterior = importe_posterior;
    }


    public void setMensaje_servidor(String mensaje_servidor) {
        this.mensaje_servidor = mensaje_servidor;
    }

    public void setResultado_operacion(int resultado_operacion) {
        this.resultado_operacion = resultado_operacion;
    }

    public String getImporte_real_recarga() {
        return importe_real_recarga;
    }

    public String getImporte_efectivo_recarga() {
        return importe_efectivo_recarga;
    }

    public String getBonificacion_recarga() {
        return bonificacion_recarga;
    }

    public String getFecha_recarga() {
        return fecha_recarga;
    }



    public String getTerminal() {
        return terminal;
    }
}
