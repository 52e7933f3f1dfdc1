package com.pelvono.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The game's file server and the reporter server for the tests: a loopback
 * server that the loader reaches as its HTTP proxy, so the URLs fixed in the
 * code stay as they are.
 */
final class GameServer implements HttpHandler {
	private final HttpServer server;
	/**
	 * Written by the test thread and read by the server's handler threads; the maps hold raw
	 * types, so every read casts.
	 */
	private final Map files = new HashMap();
	private final Map hits = new HashMap();
	/**
	 * A Vector because the handler threads add reports while awaitReport reads them; toArray takes
	 * a snapshot to scan.
	 */
	private final List reports = new Vector();

	GameServer() throws IOException {
		// Port 0 lets the system pick a free port; the real one is read back from getAddress
		// below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this);
		server.start();
		// These properties are JVM-wide, so every plain http URL the loader opens, whatever its
		// host, arrives here and only its path is matched.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	void stop() {
		server.stop(0);
	}

	void serve(String path, String text) {
		files.put(path, text.getBytes());
	}

	/** Serves the archive as code.jar, and its SHA-1 in the signature file's second line. */
	void serveArchive(byte[] archive) throws Exception {
		StringBuilder digest = new StringBuilder();
		byte[] sha = MessageDigest.getInstance("SHA-1").digest(archive);
		// Each byte is written as a signed decimal, so 0xF0 appears as -16; SHA-1 gives 20 numbers
		// joined by ':'.
		for (int i = 0; i < sha.length; i++)
			digest.append(i == 0 ? "" : ":").append(sha[i]);
		serve("/clientfiles/signature.dat", "code.jar\n" + digest + "\n");
		files.put("/clientfiles/code.jar", archive);
	}

	synchronized int hits(String path) {
		return hits.containsKey(path) ? ((Integer) hits.get(path)).intValue() : 0;
	}

	/** Waits for a report (path and decoded query) that starts with the text. */
	void awaitReport(String start) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 seconds, since reports can arrive on another thread
		// after main returns.
		for (int i = 0; i < 100; i++) {
			for (Object report : reports.toArray())
				if (((String) report).startsWith(start))
					return;
			Thread.sleep(50);
		}
		throw new AssertionError("No report " + start + " in " + reports);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			// Counted before the lookup, so requests answered 404 are counted too; the lock makes
			// the read and increment one step.
			hits.put(path, Integer.valueOf(hits(path) + 1));
		}
		byte[] body = (byte[]) files.get(path);
		if (path.equals("/stagereporter") || path.equals("/errors")) {
			// The query is stored decoded, so awaitReport matches plain text such as spaces and
			// newlines in the error message.
			reports.add(path + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
			body = "OK".getBytes();
		}
		if (body == null) {
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A client archive; with the client, its com.soulsplit.swing.GUI counts
	 * its runs in the system property client.runs. The class is compiled here,
	 * off the test class path, so it can only be loaded from the archive.
	 */
	static byte[] archive(boolean withClient) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes, new Manifest());
		if (withClient) {
			File dir = Files.createTempDirectory("client").toFile();
			File source = new File(dir, "GUI.java");
			// Each run of this main adds one to client.runs, so the tests can count how often the
			// client was started.
			Files.write(source.toPath(), ("package com.soulsplit.swing; public class GUI { public static void main(String[] args) {"
					+ " System.setProperty(\"client.runs\", String.valueOf(Integer.getInteger(\"client.runs\", 0) + 1)); } }").getBytes());
			ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath());
			// The entry name must match the package path, or loading com.soulsplit.swing.GUI from
			// the archive fails.
			jar.putNextEntry(new JarEntry("com/soulsplit/swing/GUI.class"));
			jar.write(Files.readAllBytes(new File(dir, "com/soulsplit/swing/GUI.class").toPath()));
		}
		jar.close();
		return bytes.toByteArray();
	}
}
