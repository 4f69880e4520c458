/*
 * Stand-in for the tool server behind DAEMONADDRESS, which runs the analysis tools on
 * other machines and cannot be had here. It runs no tool: it answers from a results folder.
 * A request "...str=TOOL,ID[,SEQUENCE]" is answered, one item a line, with
 *   1 and the file <folder>/<TOOL>/<ID> when it is there (done),
 *   2 and a time a short while ahead, in ms since 1970, when it is not yet (waiting),
 *   3 and the cause when the request can't be parsed (failed).
 * Start: java toolserver.ToolServer <port> <results-folder>
 */
package toolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ToolServer {
	/** How far ahead a waiting request is told to ask again, in ms. */
	static final long WAIT = 60 * 1000;

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: toolserver.ToolServer <port> <results-folder>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("tool server on port " + server.getAddress().getPort() + ", results in " + args[1]);
	}

	/** Starts the server on this machine (port 0: any free port). */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, File folder) throws IOException {
		String request = URLDecoder.decode(exchange.getRequestURI().getRawSchemeSpecificPart(), StandardCharsets.UTF_8);
		int at = request.lastIndexOf("str=");
		String[] fields = at < 0 ? new String[0] : request.substring(at + 4).split(",");
		String reply;
		if (fields.length < 2 || !fields[0].matches("[\\w-]+") || !fields[1].matches("[\\w.-]+")) {
			reply = "3\nrequest not understood: " + request;
		} else {
			File result = new File(new File(folder, fields[0]), fields[1]);
			reply = result.isFile()
				? "1\n" + new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8)
				: "2\n" + (System.currentTimeMillis() + WAIT);
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
