/*
 * Fixed catalogue of the title types a card can hold. Each one pairs a display name with a numeric
 * id and an application id given as hex-like text.
 */
package com.taltaro.paymastervirtual.nfc.modelo;

public class Titulos {
    public enum Titulo {
        /**
         * TransGC has no application id, so getAppId returns null for it.
         */
        TransGC("TransGC", 1, null),
        TransGCv2("TransGCv2", 17, "6E0000"),
        /**
         * Three of these titles share the same application id and differ only by numeric id.
         */
        WawaJoven("Wawa Joven", 190, "EE0200"),
        BonoResidente("Bono R. Canario", 200, "EE0200"),
        BonoOro("Bono Oro", 195, "EE0200");
        private final String descripcion;
        private final int id;
        private final String appID;


        Titulo(String descripcion, int id,  String appID) {
            this.descripcion = descripcion;
            this.id = id;

            this.appID = appID;

        }
        public String getAppId(){
            return  appID;

        }
        public int getId(){
        return  id;
        }
    }
}
