/*
 * Stand-in for the app's own backend, which can't be had (stubs/server, see shared DESIGN.md).
 * A plain com.sun.net.httpserver server on 127.0.0.1 (port 80, the port of the app's URLs) that
 * answers each request with the JSON file named for it in a data folder:
 *   by its v_act parameter (query or form body), else by its action parameter, else by the last
 *   path name without its extension ("/MInterface/Blogin.php" -> Blogin.json);
 * a path ending in an image extension gets a small PNG; anything else gets 404.
 * It has no logic and no answers of its own, and keeps every request in order for a test or a
 * run to read. Host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 *
 * Use: new BackendServer(dataDir).start(); ... requests() ...; stop().
 * Start command: java standin.BackendServer [dataDir [port]] (default stubs/server/data, 80).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

	/** The port of every server URL in the app's code. */
	public static final int DEFAULT_PORT = 80;

	/** One request as it came in. */
	public static class Request {
		public final String method;
		/** The host the request was addressed to (Host header), e.g. "portal.transit.example". */
		public final String host;
		public final String path;
		/** The raw query string, null if none. */
		public final String query;
		/** The raw body (a form is "k=v&..."), "" if none. */
		public final String body;
		/** The decoded parameters of the query and then of a form body. */
		public final Map<String, String> params;
		/** The data name looked up ("v_login" for v_login.json), or the image path. */
		public final String name;
		/** The answer's status code. */
		public final int status;

		Request(String method, String host, String path, String query, String body,
				Map<String, String> params, String name, int status) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
			this.params = Collections.unmodifiableMap(params);
			this.name = name;
			this.status = status;
		}

		public String param(String key) {
			return params.get(key);
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query != null ? "?" + query : "")
					+ (body.isEmpty() ? "" : " body=" + body) + " -> " + status;
		}
	}

	private final int port;
	private volatile File dataDir;
	private final List<Request> requests = new ArrayList<Request>();
	private HttpServer server;
	private ExecutorService executor;

	public BackendServer(File dataDir) {
		this(dataDir, DEFAULT_PORT);
	}

	public BackendServer(File dataDir, int port) {
		this.dataDir = dataDir;
		this.port = port;
	}

	/** The folder the JSON answers are read from; may be changed while running. */
	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	public File getDataDir() {
		return dataDir;
	}

	public synchronized BackendServer start() throws IOException {
		// where the hosts file puts the server names: 127.0.0.1 with stubs/hosts
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "BackendServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** Every request so far, in order. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests looked up under name (a v_act, action or path name), in order. */
	public List<Request> requests(String name) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests()) {
			if (name.equals(r.name)) {
				found.add(r);
			}
		}
		return found;
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.indexOf(':') > 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");

		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(query, params, false);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (!body.isEmpty() && (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
			parse(body, params, true);
		}

		String name;
		byte[] content = null;
		String contentType;
		// Every image path, .jpg or .gif included, gets the same 16 x 16 grey PNG as image/png,
		// whatever picture it names.
		if (isImage(path)) {
			name = path;
			content = png();
			contentType = "image/png";
		} else {
			// Only this name picks the answer: requests that differ in any other parameter, method
			// or host get the same file.
			name = params.get("v_act");
			if (name == null || name.isEmpty()) {
				name = params.get("action");
			}
			if (name == null || name.isEmpty()) {
				String last = path.substring(path.lastIndexOf('/') + 1);
				int dot = last.lastIndexOf('.');
				name = dot > 0 ? last.substring(0, dot) : last;
			}
			contentType = "application/json; charset=utf-8";
			File dir = dataDir;
			if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".") && dir != null) {
				File file = new File(dir, name + ".json");
				if (file.isFile()) {
					content = Files.readAllBytes(file.toPath());
				}
			}
		}
		int status = content != null ? 200 : 404;
		synchronized (requests) {
			requests.add(new Request(method, host, decode(path, false), query, body, params, name, status));
		}
		if (content == null) {
			content = "Not Found".getBytes("UTF-8");
			contentType = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	private static boolean isImage(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
				|| p.endsWith(".bmp") || p.endsWith(".webp");
	}

	private static void parse(String text, Map<String, String> params, boolean form) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			params.put(decode(key, form), decode(value, form));
		}
	}

	/** Percent-decoding as UTF-8 ("+" is a space only in a form); text that isn't encoded stays. */
	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static byte[] pngBytes;

	/** A 16 x 16 grey PNG. */
	private static synchronized byte[] png() throws IOException {
		if (pngBytes == null) {
			int size = 16;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size * 3; x++) {
					raw.write(0x99);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				idat.write(buf, 0, deflater.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, size);
			writeInt(ihdr, size);
			ihdr.write(new byte[]{8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			pngBytes = out.toByteArray();
		}
		return pngBytes;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/server/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		new BackendServer(dir, port).start();
		System.out.println("BackendServer on 127.0.0.1:" + port + ", data " + dir.getAbsolutePath());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
