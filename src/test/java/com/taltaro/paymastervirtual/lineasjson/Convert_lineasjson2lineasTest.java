package com.taltaro.paymastervirtual.lineasjson;

import static com.taltaro.paymastervirtual.lineasjson.Convert_lineasjson2lineas.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.taltaro.paymastervirtual.lineasjson.activaciones.Activacion;
import com.taltaro.paymastervirtual.lineasjson.usuario.Usuario;
import com.taltaro.paymastervirtual.nfc.modelo.Recarga;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Convert_lineasjson2lineasTest {
    @Test public void perfilUsuario() {
        // The unknown key "otro" is ignored, and the missing "apellido2" stays null.
        Usuario u = InfoPerfilUsuario("{\"userID\":7,\"access_token\":\"tk\",\"nombre\":\"Ana\",\"apellido1\":\"Ruiz\","
                + "\"nif\":\"1X\",\"fecha_nacimiento\":\"1990-05-01\",\"codigo_postal\":\"35001\",\"otro\":1}");
        assertEquals(7, u.userID);
        // The JSON key "access_token" lands in the field token.
        assertEquals("tk", u.token);
        assertEquals("Ana Ruiz 1X 1990-05-01 35001", u.nombre + " " + u.apellido1 + " " + u.nif + " " + u.fecha_nacimiento + " " + u.codigo_postal);
        assertNull(u.apellido2);
        assertNull(InfoPerfilUsuario(null));
        // Input that is null, or JSON that is not an object, gives null rather than an exception.
        assertNull(InfoPerfilUsuario("[1]"));
    }

    @Test public void recarga() {
        Recarga r = InfoRecarga("{\"mensaje\":\"ok\",\"Valores\":[{\"id\":\"saldo\",\"dato\":\"12.50\"}]}");
        assertEquals("ok", r.getMensaje_servidor());
        assertEquals("saldo=12.50", r.getValores().get(0).getId() + "=" + r.getValores().get(0).getDato());
        // An object without "Valores" still gives a Recarga, with an empty list.
        assertTrue(InfoRecarga("{}").getValores().isEmpty());
        assertNull(InfoRecarga(null));
        // An object that carries only "codigo" gives null, unlike the empty object.
        assertNull(InfoRecarga("{\"codigo\":\"x\"}"));
    }

    @Test public void historialActivaciones() {
        // The 16-digit card number is beyond int range and must come back with every digit intact.
        List<Activacion> l = ObtenerHistorialActivaciones("{\"Recargas\":[{\"idTransaccion\":1,\"tarjetaNumero\":1304205916389248,"
                + "\"titulo\":\"Bono\",\"fecha_activacion\":\"2024-01-02\"},{\"titulo\":\"B\"}]}");
        assertEquals(2, l.size());
        assertEquals("1304205916389248 Bono 2024-01-02", l.get(0).getTarjetaNumero() + " " + l.get(0).getTitulo() + " " + l.get(0).getFecha_activacion());
        // Only null input gives null; an empty object or text that is not JSON gives an empty
        // list.
        assertNull(ObtenerHistorialActivaciones(null));
        assertTrue(ObtenerHistorialActivaciones("{}").isEmpty());
        assertTrue(ObtenerHistorialActivaciones("no json").isEmpty());
        // An element that is not an object ends the list: only the entries before it are kept.
        assertEquals(1, ObtenerHistorialActivaciones("{\"Recargas\":[{\"titulo\":\"A\"},5,{\"titulo\":\"C\"}]}").size());
        try {
            // A field of the wrong type throws JsonSyntaxException instead of giving an empty
            // list.
            ObtenerHistorialActivaciones("{\"Recargas\":[{\"tarjetaNumero\":\"x\"}]}");
            fail();
        } catch (JsonSyntaxException expected) {
        }
    }

    @Test public void responseBodyErrorVolley() throws Exception {
        // The body is decoded as UTF-8, so the ñ must survive.
        byte[] body = "{\"msg\":\"a\u00f1o\"}".getBytes(StandardCharsets.UTF_8);
        assertEquals("a\u00f1o", ResponseBodyErrorVolley(new VolleyError(new NetworkResponse(body))).getString("msg"));
        // An error without a network response, or with a body that is not JSON, gives null.
        assertNull(ResponseBodyErrorVolley(new VolleyError("timeout")));
        assertNull(ResponseBodyErrorVolley(new VolleyError(new NetworkResponse("<html>".getBytes()))));
    }
}
