/*
 * STAND-IN, not part of the app: a small HTTP server on this machine that answers in place of the
 * taxi dispatch REST server and of the reverse geocoder, so that the app runs and its tests pass
 * here. Written from the app's callers; every answer is worked out from the request, the data file
 * stubs/data/standin-data.csv and the state that the driver's side sets through /driver.
 * Alone: java stubs/java/standin/StandInServer.java [port]   (default 8089, the app's settings)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves every path from one handler on the loopback address: start reads the semicolon-separated
 * data file once, sorting rows by their first field into street, address and fleet lists without
 * that tag, then binds and passes each exchange to handle on a cached thread pool. handle merges
 * query and form-body parameters, with the body winning on a shared name, and routes by path; a
 * request carrying SERVICEID gets or creates that service's state map, so any id becomes known on
 * first mention and its state lasts until the process ends. The /driver, /cancel, /confirm, /panic
 * and SETSCORE paths write into those maps or into a fleet row's twelfth column; /state,
 * /position, GETSTATUS and GETLOCATIONFLEET read them back. All JSON is built by hand, with quote
 * escaping only backslashes and double quotes.
 */
public class StandInServer {
	public static final int PORT = 8089;
	private static HttpServer server;

	private final List<String[]> streets = new ArrayList<String[]>();
	private final List<String[]> addresses = new ArrayList<String[]>();
	private final List<String[]> fleet = new ArrayList<String[]>();
	/** State of each service, by the SERVICEID that the requests carry: status, lat, lng, score, panic. */
	private final Map<String, Map<String, String>> services = new ConcurrentHashMap<String, Map<String, String>>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server once; a port already taken by a running stand-in is left to it. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		final StandInServer data = new StandInServer();
		for (String line : Files.readAllLines(Paths.get("stubs/data/standin-data.csv"), StandardCharsets.UTF_8)) {
			String[] row = line.split(";", -1);
			List<String[]> list = "street".equals(row[0]) ? data.streets
					: "address".equals(row[0]) ? data.addresses : "fleet".equals(row[0]) ? data.fleet : null;
			if (list != null) {
				list.add(java.util.Arrays.copyOfRange(row, 1, row.length));
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return;
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				data.handle(exchange);
			}
		});
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
		p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		byte[] body;
		String type = "application/json";
		if (path.endsWith("reversegeocode.json")) {
			body = geocode(p.get("prox")).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/picture/")) {
			body = picture(path.substring("/picture/".length()));
			type = "image/png";
		} else {
			String answer;
			Map<String, String> service = p.containsKey("SERVICEID") ? service(p.get("SERVICEID")) : null;
			if (path.equals("/rest")) {
				answer = rest(p, service);
			} else if (path.equals("/driver")) {
				// The driver's side: moves the service to a status, the taxi to a position, a vehicle to a state
				for (String key : new String[] { "STATUS", "LAT", "LNG" }) {
					if (p.containsKey(key) && service != null) {
						service.put(key, p.get(key));
					}
				}
				if (p.containsKey("VEHICLE")) {
					for (String[] row : fleet) {
						if (row[0].equals(p.get("VEHICLE"))) {
							row[11] = p.get("STATE");
						}
					}
				}
				answer = sp("0");
			} else if (path.equals("/state")) {
				answer = service == null ? "{}" : json(service);
			} else if (path.equals("/cancel") || path.equals("/confirm")) {
				String status = service == null ? null : service.get("STATUS");
				boolean open = status != null && !status.equals("1") && !status.equals("2") && !status.equals("6");
				if (open) {
					service.put("STATUS", path.equals("/cancel") ? "2" : "1");
				}
				answer = sp(open ? "0" : "1");
			} else if (path.equals("/position")) {
				answer = service != null && service.containsKey("LAT")
						? sp("0", "LAT", service.get("LAT"), "LNG", service.get("LNG")) : sp("102");
			} else if (path.equals("/panic")) {
				boolean sent = service != null && !isEmpty(p.get("MAILS"));
				if (sent) {
					service.put("PANIC", p.get("MAILS") + "|" + p.get("LOCATION") + "|" + p.get("PLATE") + "|" + p.get("NAME"));
				}
				answer = sp(sent ? "0" : "1");
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = answer.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The dispatch server's form POSTs, chosen by METHOD. */
	private String rest(Map<String, String> p, Map<String, String> service) {
		String method = String.valueOf(p.get("METHOD"));
		if (method.equals("GETLOCATIONFLEET")) {
			StringBuilder rows = new StringBuilder();
			for (String[] row : fleet) {
				rows.append(rows.length() == 0 ? "[" : ",[");
				for (int i = 0; i < row.length; i++) {
					rows.append(i == 0 ? "" : ",").append(quote(row[i]));
				}
				rows.append("]");
			}
			return "{\"err\":{\"code\":\"0\"},\"dataList\":[{\"data\":[" + rows + "]}]}";
		} else if (method.equals("GETADDRESS")) {
			List<String> items = new ArrayList<String>();
			String key = String.valueOf(p.get("KEY")).trim().toLowerCase();
			for (String[] a : addresses) {
				if (!key.isEmpty() && a[0].toLowerCase().contains(key)) {
					items.add("ITEM");
					items.add(a[0] + ", " + a[1]);
				}
			}
			return items.isEmpty() ? sp("1", "NONE", "") : sp("0", items.toArray(new String[0]));
		} else if (method.equals("GETPRICE")) {
			double[] from = locate(p.get("ORIGIN"));
			double[] to = locate(p.get("DESTINATION"));
			if (from == null || to == null) {
				return sp("1", "ERROR", "unknown address");
			}
			double km = distanceKm(from[0], from[1], to[0], to[1]);
			long minutes = Math.max(1, Math.round(km / 25 * 60));
			long price = Math.round((4000 + 1200 * km) / 100) * 100;
			return sp("0", "TOOLTIPHTML", "$ " + price, "TIME", minutes + " min");
		} else if (method.equals("GETSTATUS")) {
			String status = service == null ? null : service.get("STATUS");
			return sp(status != null && status.equals(p.get("STATUS")) ? status : "1");
		} else if (method.equals("SETSCORE")) {
			if (service == null || isEmpty(p.get("SCORE"))) {
				return sp("1");
			}
			service.put("SCORE", p.get("SCORE"));
			return sp("0");
		}
		return sp("1", "ERROR", "unknown method");
	}

	/** Nearest street of the data within the radius of prox=lat,lng,radius; none gives an empty view. */
	private String geocode(String prox) {
		String[] v = String.valueOf(prox).split(",");
		double lat = Double.parseDouble(v[0]), lng = Double.parseDouble(v[1]);
		double radiusKm = (v.length > 2 ? Double.parseDouble(v[2]) : 200) / 1000;
		String[] best = null;
		double bestKm = radiusKm;
		for (String[] s : streets) {
			double km = distanceKm(lat, lng, Double.parseDouble(s[5]), Double.parseDouble(s[6]));
			if (km <= bestKm) {
				best = s;
				bestKm = km;
			}
		}
		if (best == null) {
			return "{\"response\":{\"view\":[]}}";
		}
		return "{\"response\":{\"view\":[{\"result\":[{\"location\":{\"address\":{\"street\":" + quote(best[0])
				+ ",\"district\":" + quote(best[1]) + ",\"additionalData\":[{\"key\":\"CountryName\",\"value\":"
				+ quote(best[4]) + "},{\"key\":\"CountyName\",\"value\":" + quote(best[2] + ", " + best[3]) + "}]}}}]}]}}";
	}

	/** Coordinates of an address of the data, or of the street it starts with. */
	private double[] locate(String text) {
		String t = String.valueOf(text).trim().toLowerCase();
		for (String[] a : addresses) {
			if (a[0].toLowerCase().equals(t)) {
				return new double[] { Double.parseDouble(a[2]), Double.parseDouble(a[3]) };
			}
		}
		for (String[] s : streets) {
			if (t.startsWith(s[0].toLowerCase())) {
				return new double[] { Double.parseDouble(s[5]), Double.parseDouble(s[6]) };
			}
		}
		return null;
	}

	/** A small square whose colour follows the driver id. */
	private static byte[] picture(String id) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(id.hashCode() & 0xFFFFFF).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private Map<String, String> service(String id) {
		return services.computeIfAbsent(id, key -> new ConcurrentHashMap<String, String>());
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A dispatch answer: its code and name/value items. */
	private static String sp(String code, String... items) {
		StringBuilder gp = new StringBuilder();
		for (int i = 0; i + 1 < items.length; i += 2) {
			gp.append(i == 0 ? "" : ",").append("{\"name\":").append(quote(items[i])).append(",\"value\":")
					.append(quote(items[i + 1])).append("}");
		}
		return "{\"response\":{\"code\":" + quote(code) + "},\"GP\":[" + gp + "]}";
	}

	private static String json(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(sb.length() == 0 ? "{" : ",").append(quote(e.getKey())).append(":").append(quote(e.getValue()));
		}
		return sb.length() == 0 ? "{}" : sb.append("}").toString();
	}

	private static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
