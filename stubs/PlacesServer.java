/*
 * Stand-in for the location web service and the weather map site, which can't be had here. A small
 * HTTP server on the plain JDK that answers from places.tsv (WOEID, tab, place name):
 *   /places?q=TEXT   the matching places, one "name (WOEID)" a line
 *   /woeid?q=TEXT    the WOEID of the one matching place, or nothing
 *   /location?w=ID   the name of the place with that WOEID, or nothing
 *   /map?w=ID        the weather map page of that place
 * Start it from the project's root: java stubs/PlacesServer.java [port] [data file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlacesServer {
	private static final Map<String, String> places = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/places.tsv"))) {
			String[] fields = line.split("\t");
			if (fields.length == 2) {
				places.put(fields[0], fields[1]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/places", exchange -> {
			List<String> entries = new ArrayList<>();
			for (String woeid : matches(query(exchange))) {
				entries.add(entry(woeid));
			}
			reply(exchange, 200, String.join("\n", entries));
		});
		server.createContext("/woeid", exchange -> {
			List<String> found = matches(query(exchange));
			reply(exchange, 200, found.size() == 1 ? found.get(0) : "");
		});
		server.createContext("/location", exchange -> reply(exchange, 200, places.getOrDefault(query(exchange), "")));
		server.createContext("/map", exchange -> {
			String name = places.get(query(exchange));
			if (name == null) {
				reply(exchange, 404, "<html><body>No such place</body></html>");
			} else {
				reply(exchange, 200, "<html><head><title>Weather map: " + name + "</title></head><body><h3>Weather map: " + name + "</h3></body></html>");
			}
		});
		server.start();
		System.out.println("PlacesServer listening on localhost:" + port);
	}

	private static String entry(String woeid) {
		return places.get(woeid) + " (" + woeid + ")";
	}

	/**
	 * The WOEIDs of the places that the text names: a whole entry as /places gives it, else the
	 * places whose name is the text, else those whose name holds it, case not minded.
	 */
	static List<String> matches(String text) {
		String wanted = text.trim().toLowerCase(Locale.ROOT);
		List<String> exact = new ArrayList<>();
		List<String> partial = new ArrayList<>();
		for (String woeid : places.keySet()) {
			String name = places.get(woeid).toLowerCase(Locale.ROOT);
			if (entry(woeid).toLowerCase(Locale.ROOT).equals(wanted)) {
				return List.of(woeid);
			} else if (name.equals(wanted)) {
				exact.add(woeid);
			} else if (!wanted.isEmpty() && name.contains(wanted)) {
				partial.add(woeid);
			}
		}
		return exact.isEmpty() ? partial : exact;
	}

	/** The value of the request's one parameter. */
	private static String query(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		return query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
