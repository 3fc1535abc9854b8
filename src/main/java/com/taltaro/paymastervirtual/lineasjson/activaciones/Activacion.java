/*
 * Read-only holder for one activation record, with a card number, a title name and an activation
 * date kept as text.
 */
package com.taltaro.paymastervirtual.lineasjson.activaciones;

public class Activacion {
    private int idTransaccion;
    private long tarjetaNumero;
    private String titulo;
    private String fecha_activacion;

    public String getFecha_activacion() {
        return fecha_activacion;
    }

    public long getTarjetaNumero() {
        return tarjetaNumero;
    }

    public String getTitulo() {
        return titulo;
    }
}
