// Stand-in for the game's file server (cs042.gameserver.example) and the reporter server
// (reporter.gameserver.example:8080). The loader reaches it as its HTTP proxy:
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8642.
// Usage: java stubs/StubServer.java [data folder, default stubs/data] [code.jar, default target/code.jar]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class StubServer {
	static final int PORT = 8642;

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
		File codeJar = new File(args.length > 1 ? args[1] : "target/code.jar");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/clientfiles/", exchange -> serveFile(exchange, dataDir, codeJar));
		server.createContext("/stagereporter", StubServer::printReport);
		server.createContext("/errors", StubServer::printReport);
		server.createContext("/", exchange -> respond(exchange, 404, new byte[0]));
		server.start();
		System.out.println("[StubServer] Serving " + dataDir + " and " + codeJar + " on localhost:" + PORT);
	}

	static void serveFile(HttpExchange exchange, File dataDir, File codeJar) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		if (name.equals("code.jar") && codeJar.isFile()) {
			respond(exchange, 200, Files.readAllBytes(codeJar.toPath()));
		} else if (name.equals("signature.dat") && codeJar.isFile()) {
			respond(exchange, 200, signature(Files.readAllBytes(codeJar.toPath())));
		} else if (new File(dataDir, name).isFile()) {
			respond(exchange, 200, Files.readAllBytes(new File(dataDir, name).toPath()));
		} else {
			respond(exchange, 404, new byte[0]);
		}
	}

	/** The signature file: a line naming it, then the SHA-1 digest of code.jar as signed decimals joined by ':'. */
	static byte[] signature(byte[] jar) {
		try {
			StringBuilder digest = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(jar)) {
				digest.append(digest.length() == 0 ? "" : ":").append(b);
			}
			return ("code.jar SHA-1\n" + digest + "\n").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void printReport(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		StringBuilder report = new StringBuilder("[StubServer] Report " + exchange.getRequestURI().getPath() + ":");
		for (String param : (query == null ? "" : query).split("&")) {
			report.append(" ").append(URLDecoder.decode(param, "UTF-8"));
		}
		System.out.println(report);
		respond(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
	}

	static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		System.out.println("[StubServer] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
