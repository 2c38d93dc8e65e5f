/*
 * Stand-in for the league's web server, which can't be had here: one HTTP server on 127.0.0.1:80
 * and, for logins, one HTTPS server on 127.0.0.1:443 with the build's key (its path the property
 * league.keystore), answering the four host names that the app uses (stubs/hosts maps them to
 * this machine). Its pages come from a data file (stubs/league.properties, its path a parameter)
 * in the formats that the app reads. It checks logins against the file's users, keeps the shout
 * messages and lineups posted to it, and sets the season calendar around the time it starts, so
 * that a matchday is open.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LeagueServer {
	private static final long WEEK = 7 * 24 * 3600;
	private static LeagueServer running;

	private final Properties data = new Properties();
	private final LinkedList<String> shouts = new LinkedList<String>();
	private final Map<String, String> posted = new HashMap<String, String>();
	private final long started = System.currentTimeMillis() / 1000;
	private volatile int failing;

	/** Starts the stand-in on the data file once per run; later calls answer the same one. */
	public static synchronized LeagueServer start(String dataFile) throws IOException, GeneralSecurityException {
		if (running == null) {
			LeagueServer league = new LeagueServer();
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
				league.data.load(in);
			}
			for (int i = 1; league.data.containsKey("shout." + i); i++) {
				league.shouts.add(league.data.getProperty("shout." + i));
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", league::handle);
			server.start();
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls(System.getProperty("league.keystore"))));
			secure.createContext("/", league::handle);
			secure.start();
			running = league;
		}
		return running;
	}

	private static SSLContext tls(String keystore) throws IOException, GeneralSecurityException {
		char[] password = "league".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		return tls;
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		start(args.length > 0 ? args[0] : "stubs/league.properties");
	}

	/** What was last posted to page schie or schie_cl by this user, as the app sent it. */
	public synchronized String posted(String page, int uid) {
		return posted.get(page + "." + uid);
	}

	/** Until called with 0, answers every request with this status and an error page, as when its database is down. */
	public void fail(int status) {
		failing = status;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (failing != 0) {
			reply(ex, failing, "<html><body><b>Errore</b>: database non raggiungibile</body></html>");
			return;
		}
		String answer;
		switch (ex.getRequestURI().getPath()) {
		case "/mobile_pages.php":
			answer = q.containsKey("form") ? lineup(q.get("page"), q.get("form")) : page(q);
			break;
		case "/mobile_validation.php":
			if (!(ex instanceof HttpsExchange)) {
				reply(ex, 403, "Login solo su HTTPS");
				return;
			}
			answer = login(q.get("userx"), q.get("pass"));
			break;
		case "/mobile_shout.php":
			answer = shout(q.get("mx"));
			break;
		case "/mobile_mess.php":
			// A private message is only acknowledged by echoing the part before "@-@". It is
			// neither kept nor passed on to anyone.
			String[] mess = q.getOrDefault("mx", "").split("@-@", 2);
			answer = mess.length == 2 && !mess[0].isEmpty() ? "Messaggio inviato: " + mess[0] : "0";
			break;
		case "/voti_cron.php":
			answer = data.getProperty("voti", "");
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		reply(ex, 200, answer);
	}

	private static void reply(HttpExchange ex, int status, String answer) throws IOException {
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String page(Map<String, String> q) {
		String page = q.getOrDefault("page", "");
		String sid = q.get("sid");
		switch (page) {
		case "giornate":
			// Matchday "giornata.aperta" closes three days from the start, the others a week apart.
			int open = Integer.parseInt(data.getProperty("giornata.aperta"));
			StringBuilder cal = new StringBuilder();
			for (int g = 1; g <= 38; g++) {
				cal.append(g > 1 ? "#" : "").append(started + (g - open) * WEEK + 3 * 24 * 3600);
			}
			return cal.toString();
		case "prox":
			return data.getProperty("prox." + q.getOrDefault("giorn_d", data.getProperty("prox.corrente")), "");
		case "part":
			return data.getProperty("part." + q.get("type") + "." + q.get("pid"), "");
		case "rosa":
			return data.getProperty("rosa." + sid, "");
		case "form":
		case "form_cl":
			String key = page + "." + sid;
			return posted.containsKey(key) ? posted.get(key) : data.getProperty(key, "");
		case "getcapall":
			return data.containsKey("getcapall." + sid) ? "getcapall#" + data.getProperty("getcapall." + sid) : "";
		case "shout":
			return String.join("\t", shouts.subList(0, Math.min(10, shouts.size())));
		default:
			return data.getProperty(page, "");
		}
	}

	// form is "uid@dif-cen-att@18 positions joined by -" (the cup adds "@captain@coaches"); it is
	// kept as sent, and as the 21 numbers that form / form_cl answer.
	private synchronized String lineup(String page, String form) {
		String[] f = form.split("@");
		String kind = "schie".equals(page) ? "form" : "schie_cl".equals(page) ? "form_cl" : null;
		if (kind == null || f.length < 3 || f[1].split("-").length != 3 || f[2].split("-").length != 18) {
			return "0";
		}
		posted.put(page + "." + f[0], form);
		posted.put(kind + "." + f[0], String.join("<", f[1].split("-")) + "<" + String.join("<", f[2].split("-")));
		return "1";
	}

	private String login(String user, String pass) {
		String[] account = data.getProperty("user." + user, "").split(",");
		return account.length == 2 && account[1].equals(pass) ? account[0] : "0";
	}

	// mx is "uid@-@text": the message is kept, newest first, under its author's name.
	private synchronized String shout(String mx) {
		String[] m = (mx == null ? "" : mx).split("@-@", 2);
		if (m.length < 2 || m[1].trim().isEmpty()) {
			return "0";
		}
		String author = "Anonimo";
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("user.") && data.getProperty(key).startsWith(m[0] + ",")) {
				author = key.substring(5);
			}
		}
		shouts.addFirst("<b>" + author + "</b>: " + m[1]);
		return "1";
	}

	private static Map<String, String> params(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query == null) {
			return q;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
