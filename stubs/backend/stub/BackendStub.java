/*
 * Stand-in for the app's backend (its PHP endpoints), for runs and tests on this machine. It serves
 * HTTPS on 127.0.0.1 and the app's URLs stay as they are: the JVM's HTTPS proxy setting points them
 * at its tunnel. Its certificate, made by keytool for the app's hosts, is trusted by this JVM alone.
 * It answers by the path and by the posted JSON's type, from a data file and from what it stored,
 * and prints one line per request.
 */
package stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStub {

	/** each request's path and type, as printed */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final JSONObject data;
	private final Map<String, Set<String>> liked = new HashMap<>(), read = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>();
	private final Map<String, Integer> mails = new HashMap<>();

	private BackendStub(JSONObject data) {
		this.data = data;
	}

	private static SSLContext tls;

	/** serves the data file on a free port of 127.0.0.1 and returns the port of its HTTPS proxy tunnel */
	public static int start(File data) throws Exception {
		BackendStub stub = new BackendStub(new JSONObject(
				new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", exchange -> {
			byte[] answer;
			int status = 200;
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				answer = stub.answer(exchange.getRequestURI().getPath(), body).toString()
						.getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 400;
				answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return tunnel(server.getAddress().getPort());
	}

	/** a key and certificate for the app's hosts, made once, trusted by this JVM's HTTPS */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File store = File.createTempFile("backend-stub", ".p12");
			store.delete();
			String password = "backend-stub";
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keyalg", "RSA", "-alias", "backend", "-dname", "CN=backend stand-in",
					"-ext", "SAN=dns:api.example,dns:www.app-backend.example,dns:www.app-server.example",
					"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", password).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, password.toCharArray());
			}
			store.delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		return tls;
	}

	/** the proxy: answers each CONNECT and then passes the bytes both ways to the server */
	private static int tunnel(int serverPort) throws IOException {
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> {
					InputStream in = client.getInputStream();
					for (int tail = 0, c; tail != 0x0d0a0d0a; tail = tail << 8 | c) {
						if ((c = in.read()) < 0) {
							throw new IOException("no CONNECT");
						}
					}
					Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
							.getBytes(StandardCharsets.US_ASCII));
					daemon(() -> pipe(server, client));
					pipe(client, server);
				});
			}
		});
		return proxy.getLocalPort();
	}

	private static void pipe(Socket from, Socket to) throws IOException {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} finally {
			from.close();
			to.close();
		}
	}

	private interface Job {
		void run() throws Exception;
	}

	private static void daemon(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				// the connection ended
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized JSONArray answer(String path, String body) throws JSONException {
		JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
		String type = request.optString("type");
		String imei = request.optString("imei"), nid = request.optString("nid");
		String line = path + " " + type;
		System.out.println("backend: " + line);
		log.add(line);
		JSONArray answer = new JSONArray();
		if (path.endsWith("/device_register_durashape.php")) {
			devices.put(request.getString("regId"), imei);
			return answer.put(new JSONObject().put("status", "1"));
		}
		if (path.endsWith("/check_version.php")) {
			return answer.put(data.getJSONObject("version"));
		}
		JSONArray abstracts = data.getJSONArray("abstracts");
		switch (type) {
		case "menu":
			return data.getJSONArray("menu");
		case "list":
			String subcategory = request.optString("subcategory");
			for (int i = 0; i < abstracts.length(); i++) {
				JSONObject a = abstracts.getJSONObject(i);
				if (a.getString("category").equals(request.optString("category"))
						&& (subcategory.equals("All") || a.getString("subcategory").equals(subcategory))) {
					answer.put(item(a));
				}
			}
			return answer;
		case "search":
			String keyword = request.getString("keyword").toLowerCase();
			for (int i = 0; i < abstracts.length(); i++) {
				JSONObject a = abstracts.getJSONObject(i);
				if ((a.getString("title") + "\n" + a.getString("abstract")).toLowerCase().contains(keyword)) {
					answer.put(item(a));
				}
			}
			return answer;
		case "abstract_description":
			JSONObject found = find(nid);
			if (found != null) {
				JSONObject a = new JSONObject(found.toString());
				answer.put(a.put("page_no", a.getString("page")).put("issue_no", a.getString("issue")));
			}
			return answer;
		case "abstract_like":
			Set<String> likes = set(liked, imei);
			boolean like = likes.add(nid) || !likes.remove(nid);
			return answer.put(new JSONObject().put("like", like ? "1" : "0")
					.put("message", like ? "Added to favourites" : "Removed from favourites"));
		case "abstract_liked":
			for (String n : set(liked, imei)) {
				answer.put(item(find(n)));
			}
			return answer;
		case "abstract_read":
			set(read, imei).add(nid);
			return answer;
		case "read_list":
			for (String n : set(read, imei)) {
				answer.put(new JSONObject().put("nid", n));
			}
			return answer;
		case "email_count":
			mails.merge(nid, 1, Integer::sum);
			return answer.put(new JSONObject().put("mail", "1"));
		default:
			return answer;
		}
	}

	private JSONObject find(String nid) throws JSONException {
		JSONArray abstracts = data.getJSONArray("abstracts");
		for (int i = 0; i < abstracts.length(); i++) {
			if (abstracts.getJSONObject(i).getString("nid").equals(nid)) {
				return abstracts.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject item(JSONObject a) throws JSONException {
		return new JSONObject().put("nid", a.getString("nid")).put("title", a.getString("title"))
				.put("journal", a.getString("journal")).put("issue", a.getString("issue"))
				.put("page", a.getString("page"));
	}

	private static Set<String> set(Map<String, Set<String>> map, String imei) {
		return map.computeIfAbsent(imei, k -> new LinkedHashSet<>());
	}
}
