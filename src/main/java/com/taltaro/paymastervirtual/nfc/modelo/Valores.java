/*
 * One id/value pair from a top-up reply's "Valores" list, both kept as text.
 */
package com.taltaro.paymastervirtual.nfc.modelo;

public class Valores {
    private String id;
    private String dato;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDato() {
        return dato;
    }
}
