/*
 * Stand-in for the app's own server (the hosts in Constantes can't be reached here): plain HTTP on
 * 127.0.0.1, a free port, with the paths of api.ApiEndpoints. Accounts and recharges live in memory
 * with the rules the app's callbacks tell apart. Errors are HTTP 400 {"estado": n} unless said:
 * 600 email registered, 601 registration/profile data not valid (and: result already recorded),
 * 602 wrong key (3 in a row block the account), 603 wrong code, 604 code expired, 605 account not
 * verified, 606 account blocked, 607 current key wrong, 608 new key not valid, 609 the card's
 * recharge waits for its result; 404 unknown email/recharge/none pending; 401 token not valid.
 * start() also points the app at it (system property paymaster.api.base, ApiEndpoints.configure).
 */
package server;

import api.ApiEndpoints;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymasterServer {

	public static final String PATH = "/ValreriaVirtual/jersey/";
	static final String[] PROFILE = {"nif", "nombre", "apellido1", "apellido2", "fecha_nacimiento", "direccion", "codigo_postal", "telefono"};

	static class Account {
		int id; String email, clave, token, code; long codeExpires; boolean verified; int failures;
		JsonObject profile = new JsonObject();
	}

	static class Recharge {
		String id, card, titulo, importe, state = "pendiente", activated; int codigo, userID; JsonObject values = new JsonObject(), result;
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Recharge> recharges = new LinkedHashMap<>();
	/** The last email "sent" to each address: a verification code or, after recovery, the new key. */
	public final Map<String, String> mail = new LinkedHashMap<>();
	final SecureRandom random = new SecureRandom();
	public long codeLifeMillis = 30 * 60 * 1000;
	HttpServer http;

	/** Listens on 127.0.0.1 (free port); returns the base URL and points ApiEndpoints at it. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(PATH, this::handle);
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
		System.setProperty(ApiEndpoints.BASE_PROPERTY, base);
		ApiEndpoints.configure(false);
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	// ---- set-up and inspection for tests ----

	public synchronized int addAccount(String email, String key, boolean verified) {
		Account a = newAccount(email, new ApiEndpoints().encrypt(key));
		String[] sample = {"12345678Z", "Ana", "Perez", "Gil", "1990-03-05", "Calle Mayor 1", "35001", "600111222"};
		for (int i = 0; i < PROFILE.length; i++) a.profile.addProperty(PROFILE[i], sample[i]);
		a.verified = verified;
		return a.id;
	}

	public synchronized void expireCode(String email) {
		accounts.get(email).codeExpires = 0;
	}

	public synchronized void expireSession(String email) {
		accounts.get(email).token = null;
	}

	/** "clave" (the stored encrypted key), "token", "verified" or a profile field. */
	public synchronized String get(String email, String field) {
		Account a = accounts.get(email);
		switch (field) {
			case "clave": return a.clave;
			case "token": return a.token;
			case "verified": return String.valueOf(a.verified);
			default: return a.profile.has(field) ? a.profile.get(field).getAsString() : null;
		}
	}

	/** A recharge bought for the card, pending until a successful result is reported; returns its id. */
	public synchronized String addRecharge(String card, String titulo, int codigo, String importe, Map<String, String> values) {
		Recharge r = new Recharge();
		r.id = String.valueOf(1000 + recharges.size());
		r.card = card; r.titulo = titulo; r.codigo = codigo; r.importe = importe;
		values.forEach(r.values::addProperty);
		recharges.put(r.id, r);
		return r.id;
	}

	/** "pendiente", "en_curso" (handed to the app, result not yet reported) or "activada". */
	public synchronized String rechargeState(String id) {
		return recharges.get(id).state;
	}

	/** The last result the app reported for the recharge (its JSON body), or null. */
	public synchronized JsonObject rechargeResult(String id) {
		return recharges.get(id).result;
	}

	// ---- HTTP ----

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(PATH.length());
		String query = ex.getRequestURI().getRawQuery();
		String token = query != null && query.startsWith("token=") ? query.substring(6) : null;
		JsonObject in = new JsonObject();
		try (InputStreamReader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonElement e = JsonParser.parseReader(reader);
			if (e.isJsonObject()) in = e.getAsJsonObject();
		} catch (RuntimeException ignored) {
			// no body (GET) or not JSON: an empty request
		}
		Object[] out;
		try {
			out = route(ex.getRequestMethod(), path, token, in);
		} catch (RuntimeException e) {
			out = status(500, 500);
		}
		byte[] body = out[1].toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders((Integer) out[0], body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	Object[] route(String method, String path, String token, JsonObject in) {
		Matcher m = Pattern.compile("usuarios/(\\d+)(/.*)?").matcher(path);
		if (!m.matches()) return open(method + " " + path, in);
		Account a = null;
		for (Account x : accounts.values()) if (x.id == Integer.parseInt(m.group(1))) a = x;
		if (a == null || a.token == null || !a.token.equals(token)) return status(401, 401);
		return user(method + " " + (m.group(2) == null ? "" : m.group(2)), a, in);
	}

	/** Calls without a session. */
	Object[] open(String route, JsonObject in) {
		String email = str(in, "email").toLowerCase(Locale.ROOT);
		Account a = accounts.get(email);
		switch (route) {
			case "POST usuarios": {
				for (String f : PROFILE) if (!f.equals("apellido2") && str(in, f).isEmpty()) return status(400, 601);
				if (str(in, "clave").isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
						|| !str(in, "fecha_nacimiento").matches("\\d{4}-\\d{2}-\\d{2}")) return status(400, 601);
				if (a != null) return status(400, 600);
				a = newAccount(email, str(in, "clave"));
				for (String f : PROFILE) a.profile.addProperty(f, str(in, f));
				sendCode(a);
				return ok("userID", a.id);
			}
			case "POST usuarios/login": {
				if (a == null) return status(404, 404);
				if (a.failures >= 3) return status(400, 606);
				if (!a.clave.equals(str(in, "clave"))) {
					a.failures++;
					return status(400, a.failures >= 3 ? 606 : 602);
				}
				a.failures = 0;
				if (!a.verified) return status(400, 605);
				a.token = UUID.randomUUID().toString().replace("-", "");
				Object[] r = ok("userID", a.id);
				((JsonObject) r[1]).addProperty("access_token", a.token);
				return r;
			}
			case "POST usuarios/recuperar_clave": {
				if (a == null) return status(404, 404);
				String key = UUID.randomUUID().toString().substring(0, 8);
				a.clave = new ApiEndpoints().encrypt(key);
				a.failures = 0;
				mail.put(email, key);
				return ok(null, null);
			}
			case "POST usuarios/verificar":
			case "POST usuarios/verificar/codigo": {
				if (a == null) return status(404, 404);
				if (!a.clave.equals(str(in, "clave"))) return status(400, 602);
				if (a.verified) return ok(null, null);
				if (route.endsWith("codigo")) {
					sendCode(a);
					return ok(null, null);
				}
				if (System.currentTimeMillis() > a.codeExpires) return status(400, 604);
				if (!a.code.equals(str(in, "codigo").trim())) return status(400, 603);
				a.verified = true;
				a.code = null;
				return ok(null, null);
			}
			default:
				return status(404, 404);
		}
	}

	/** Calls of a logged-in user (token checked). */
	Object[] user(String route, Account a, JsonObject in) {
		switch (route) {
			case "GET ": {
				JsonObject p = a.profile.deepCopy();
				p.addProperty("userID", a.id);
				p.addProperty("email", a.email);
				return new Object[]{200, p};
			}
			case "PUT /perfil": {
				for (String f : PROFILE) if (!f.equals("nif") && !f.equals("apellido2") && str(in, f).isEmpty()) return status(400, 601);
				for (String f : PROFILE) if (!f.equals("nif")) a.profile.addProperty(f, str(in, f));
				return ok(null, null);
			}
			case "PUT /clave": {
				if (!a.clave.equals(str(in, "clave"))) return status(400, 607);
				String key = str(in, "clave_nueva");
				if (!key.matches("[0-9a-f]{64}") || key.equals(a.clave)) return status(400, 608);
				a.clave = key;
				return ok(null, null);
			}
			case "GET /recargas": {
				JsonArray list = new JsonArray();
				for (Recharge r : recharges.values()) {
					if (!"activada".equals(r.state) || r.userID != a.id) continue;
					JsonObject o = new JsonObject();
					o.addProperty("idTransaccion", Integer.parseInt(r.id));
					o.addProperty("tarjetaNumero", r.card.matches("\\d{1,18}") ? Long.parseLong(r.card) : 0);
					o.addProperty("titulo", r.titulo);
					o.addProperty("fecha_activacion", r.activated);
					list.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("Recargas", list);
				return new Object[]{200, o};
			}
			case "POST /recargas/pendiente": {
				List<Recharge> open = new ArrayList<>();
				for (Recharge r : recharges.values()) if (r.card.equals(str(in, "tarjetaID")) && !"activada".equals(r.state)) open.add(r);
				if (open.isEmpty()) return status(404, 404);
				Recharge r = open.get(0);
				if ("en_curso".equals(r.state)) return status(400, 609);
				r.state = "en_curso";
				r.userID = a.id;
				JsonObject o = new JsonObject();
				o.addProperty("idRecarga", r.id);
				o.addProperty("tarjetaID", r.card);
				o.addProperty("appID", str(in, "appID"));
				o.addProperty("codigo", r.codigo);
				o.addProperty("userID", a.id);
				o.addProperty("importe_real_recarga", r.importe);
				o.addProperty("importe_efectivo_recarga", r.importe);
				o.addProperty("bonificacion_recarga", "0");
				o.addProperty("fecha_recarga", now());
				o.addProperty("terminal", "APP");
				o.addProperty("mensaje", r.titulo);
				JsonArray values = new JsonArray();
				for (Map.Entry<String, JsonElement> e : r.values.entrySet()) {
					JsonObject v = new JsonObject();
					v.addProperty("id", e.getKey());
					v.add("dato", e.getValue());
					values.add(v);
				}
				o.add("Valores", values);
				return new Object[]{200, o};
			}
			case "POST /recargas/resultado": {
				Recharge r = recharges.get(str(in, "idRecarga"));
				if (r == null) return status(404, 404);
				if (!"en_curso".equals(r.state)) return status(400, 601);
				r.result = in;
				boolean done = in.has("resultado_operacion") && in.get("resultado_operacion").getAsInt() == 1;
				r.state = done ? "activada" : "pendiente";
				if (done) r.activated = now();
				return ok(null, null);
			}
			default:
				return status(404, 404);
		}
	}

	Account newAccount(String email, String clave) {
		Account a = new Account();
		a.id = accounts.size() + 1;
		a.email = email;
		a.clave = clave;
		accounts.put(email, a);
		return a;
	}

	void sendCode(Account a) {
		a.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		a.codeExpires = System.currentTimeMillis() + codeLifeMillis;
		mail.put(a.email, a.code);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
	}

	static Object[] ok(String key, Object value) {
		JsonObject o = new JsonObject();
		if (key != null) o.addProperty(key, (Number) value);
		return new Object[]{200, o};
	}

	static Object[] status(int http, int estado) {
		JsonObject o = new JsonObject();
		o.addProperty("estado", estado);
		return new Object[]{http, o};
	}
}
