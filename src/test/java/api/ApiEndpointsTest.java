package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taltaro.paymastervirtual.Constantes;

import org.junit.Test;

/** Plain JUnit: android.util.Patterns runs as is from android-all. */
public class ApiEndpointsTest {

	@Test
	public void formChecks() {
		ApiEndpoints v = new ApiEndpoints();
		assertFalse(v.isInvalidEmail("ana.perez@example.com"));
		assertTrue(v.isInvalidEmail("ana.perez@"));
		assertTrue(v.isInvalidEmail("ana perez@example.com"));
		assertTrue(v.isInvalidEmail(""));
		assertFalse(v.isInvalidPassword("123456"));
		assertTrue(v.isInvalidPassword("12345"));
		assertFalse(v.isInvalidDate("05-03-1990"));
		assertTrue(v.isInvalidDate("31-02-1990"));
		assertTrue(v.isInvalidDate("1990-03-05"));
		assertTrue(v.isInvalidDate("05-03-2999"));
		// SHA-256 test vector "abc": one-way and the same on every call
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", v.encrypt("abc"));
		assertNotEquals(v.encrypt("abcd"), v.encrypt("abc"));
	}

	@Test
	public void configureChoosesTheHost() {
		try {
			System.clearProperty(ApiEndpoints.BASE_PROPERTY);
			ApiEndpoints.configure(false);
			assertEquals(Constantes.URL_BASE_PROD + "usuarios/login", ApiEndpoints.LOGIN);
			ApiEndpoints.configure(true);
			assertEquals(Constantes.URL_BASE_DES + "usuarios/7?token=t", String.format(ApiEndpoints.USER_INFO, "7", "t"));
			System.setProperty(ApiEndpoints.BASE_PROPERTY, "http://127.0.0.1:9");
			ApiEndpoints.configure(false);
			assertEquals("http://127.0.0.1:9/usuarios/7/recargas/resultado?token=t", String.format(ApiEndpoints.rechargeResultUrl, "7", "t"));
		} finally {
			System.clearProperty(ApiEndpoints.BASE_PROPERTY);
			ApiEndpoints.configure(false);
		}
	}
}
