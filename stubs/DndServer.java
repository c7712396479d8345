/*
 * STAND-IN for the photo library's upload server, which cannot be reached from here. It is not the
 * library's server: it serves, on this machine, only what the client calls, with one account.
 *
 *   java stubs/DndServer.java PORT UPLOAD_FOLDER E-MAIL PASSWORD
 *
 * A login with the account's e-mail and the MD5 hex of its password gets a new session; uploads are
 * stored in UPLOAD_FOLDER/SESSION_ID/FILENAME.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class DndServer {

	static File folder;
	static Set<String> sessions = ConcurrentHashMap.newKeySet();
	static SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		folder = new File(args[1]);
		folder.mkdirs();
		String email = args[2];
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(args[3].getBytes(StandardCharsets.UTF_8))));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/v3/blank.html", ex -> reply(ex, ""));
		server.createContext("/v3/authenticate.php", ex -> {
			Map<String, String> form = form(ex);
			if (email.equals(form.get("username")) && hash.equals(form.get("password"))) {
				String id = new BigInteger(128, random).toString(16);
				sessions.add(id);
				reply(ex, id + "\n");
			} else {
				reply(ex, "");
			}
		});
		server.createContext("/v3/upload.php", DndServer::upload);
		server.createContext("/v3/process.php", ex -> {
			Map<String, String> form = form(ex);
			String name = new File(form.getOrDefault("filename", "")).getName();
			File stored = new File(new File(folder, new File(form.getOrDefault("PHPSESSID", "")).getName()), name);
			reply(ex, stored.isFile() && sessions.contains(form.get("PHPSESSID"))
					? name + " received, " + stored.length() + " bytes\n"
					: name + " was not received\n");
		});
		server.createContext("/v3/destroy.php", ex -> {
			sessions.remove(form(ex).get("PHPSESSID"));
			reply(ex, "");
		});
		server.createContext("/v3-help.php", ex -> {
			ex.getResponseHeaders().set("Content-Type", "text/html");
			reply(ex, "<html><body><h2>brimeVel DND help</h2><ol>"
					+ "<li>Log in with your brimeVel e-mail address and password.</li>"
					+ "<li>Drag your JPEG and TIFF files onto the table.</li>"
					+ "<li>Press <b>Check files</b>: each file is checked against the library's rules.</li>"
					+ "<li>Press <b>Upload validated files now</b>: the files marked OK are sent.</li>"
					+ "</ol><p>(Help page of the stand-in server.)</p></body></html>");
		});
		server.start();
		System.out.println("Stand-in upload server on port " + port + ", uploads in " + folder);
	}

	/** Reads the multipart body that the client writes: a PHPSESSID part, then the file part "upload" */
	static void upload(HttpExchange ex) throws IOException {
		String answer = "ERROR-----\n";
		try {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
			// ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged
			String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String session = null, filename = null, data = null;
			for (String part : body.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd < 0) continue;
				String headers = part.substring(0, headersEnd), content = part.substring(headersEnd + 4);
				if (headers.contains("name=\"PHPSESSID\"")) session = content.trim();
				if (headers.contains("name=\"upload\"") && headers.contains("filename=\"")) {
					int start = headers.indexOf("filename=\"") + 10;
					filename = new File(headers.substring(start, headers.indexOf('"', start))).getName();
					data = content;
				}
			}
			if (session != null && sessions.contains(session) && filename != null && !filename.isEmpty()) {
				File dir = new File(folder, session);
				dir.mkdirs();
				Files.write(new File(dir, filename).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
				answer = "OK\n";
			}
		} catch (Exception e) {
			System.err.println("Upload not read: " + e);
		}
		try {
			reply(ex, answer);
		} catch (IOException e) {
			// the client has gone, e.g. a cancelled upload
		}
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	static void reply(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
