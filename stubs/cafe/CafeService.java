/*
 * Each HTTP body holds two Key=Value; lists, r and s. handle parses them and dispatches on the
 * last path segment while holding the instance lock. TweetListGet, TableScan, OrderSet and
 * RequestSet answer 3 unless s's User is an id CreateAnonymous handed out. A body without r and s,
 * an unknown operation, or an unknown table in those calls answers 9. New orders start at status 2
 * and new requests at 0. The list calls show orders whose status equals r's Status and requests
 * still at 0, so setting a status takes them off the lists.
 */
package cafe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement of the café's web service (SERVICE_URL .../wr.svc), which can't be had here. It runs
 * in-process on a loopback port, loads its café from stubs/cafe.json, keeps users, orders and
 * requests in memory and answers each call from that state. start() points the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort) at it, so the app's fixed SERVICE_URL reaches it.
 */
public class CafeService {

	private final HttpServer server;
	private final JSONObject seed;
	private final Set<String> users = new HashSet<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final List<JSONObject> requests = new ArrayList<>();
	private int nextId = 1;
	private boolean chunked;

	private CafeService(JSONObject seed) throws IOException {
		this.seed = seed;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CafeService start() throws IOException, JSONException {
		String seed = new String(Files.readAllBytes(Paths.get("stubs", "cafe.json")), StandardCharsets.UTF_8);
		CafeService service = new CafeService(new JSONObject(seed));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(service.server.getAddress().getPort()));
		return service;
	}

	public String unitId() throws JSONException {
		return seed.getString("UnitId");
	}

	/** The oldest app version the service still serves; the seed's MinVersion until set. */
	public synchronized void setMinVersion(int version) throws JSONException {
		seed.put("MinVersion", version);
	}

	/** Answers sent in chunks, with no length given beforehand, as a streaming server sends them. */
	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			String path = exchange.getRequestURI().getPath();
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				answer = call(path.substring(path.lastIndexOf('/') + 1), fields(body.getString("r")), fields(body.getString("s")));
			}
		} catch (JSONException e) {
			answer = result(9);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, chunked ? 0 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** "Key=Value;Key=Value;" as a map. */
	private static Map<String, String> fields(String list) {
		Map<String, String> map = new HashMap<>();
		for (String pair : list.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return map;
	}

	private JSONObject call(String operation, Map<String, String> r, Map<String, String> s) throws JSONException {
		String lang = "hr".equals(s.get("Lang")) ? "hr" : "en";
		boolean guest = users.contains(s.get("User"));
		switch (operation) {
			case "DatabaseCheckVersion":
				try {
					return result(Integer.parseInt(r.get("Version")) >= seed.getInt("MinVersion") ? 0 : 1);
				} catch (NumberFormatException e) {
					return result(1);
				}
			case "CreateAnonymous":
				String id = "U" + nextId++;
				users.add(id);
				return result(0).put("Id", id);
			case "TweetListGet":
				return guest ? result(0).put("TweetData", news(lang)) : result(3);
			case "TableScan":
				return guest ? tableScan(r.get("Tab"), lang) : result(3);
			case "OrderSet":
				return guest ? orderSet(r) : result(3);
			case "RequestSet":
				return guest ? requestSet(r) : result(3);
			case "TableListGet":
				return result(0).put("TableData", seed.getString("UnitId").equals(r.get("Unit")) ? seed.getJSONArray("Tables") : new JSONArray());
			case "DocumentAndRequestListGet":
				return result(0).put("DocumentData", documents(r, lang)).put("RequestData", pendingRequests(r));
			case "DocumentListGet":
				return result(0).put("DocumentData", documents(r, lang));
			case "RequestListGet":
				return result(0).put("RequestData", pendingRequests(r));
			case "DocumentSetStatus":
				return setStatus(orders, r.get("Doc"), r.get("Status"));
			case "RequestSetStatus":
				return setStatus(requests, r.get("Request"), r.get("Status"));
			default:
				return result(9);
		}
	}

	private static JSONObject result(int code) {
		return new JSONObject(Map.of("Result", code));
	}

	private JSONArray news(String lang) throws JSONException {
		JSONArray list = new JSONArray();
		LocalDate today = LocalDate.now();
		JSONArray all = seed.getJSONArray("News");
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			LocalDate from = today.plusDays(n.getInt("DaysFrom")), to = today.plusDays(n.getInt("DaysTo"));
			if (!from.isAfter(today) && !to.isBefore(today))
				list.put(new JSONObject().put("TweetId", n.getString("TweetId"))
						.put("Title", n.getJSONObject("Title").getString(lang))
						.put("Text", n.getJSONObject("Text").getString(lang))
						.put("DateActiveFrom", from.toString()).put("DateActiveTo", to.toString()));
		}
		return list;
	}

	private JSONObject table(String code) throws JSONException {
		JSONArray tables = seed.getJSONArray("Tables");
		for (int i = 0; i < tables.length(); i++)
			if (tables.getJSONObject(i).getString("TableCode").equals(code))
				return tables.getJSONObject(i);
		return null;
	}

	private JSONObject product(String productId, String categoryId) throws JSONException {
		JSONArray categories = seed.getJSONArray("Categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray products = category.getJSONArray("Products");
			for (int j = 0; j < products.length(); j++)
				if (category.getString("CategoryId").equals(categoryId) && products.getJSONObject(j).getString("ProductId").equals(productId))
					return products.getJSONObject(j);
		}
		return null;
	}

	private JSONObject tableScan(String code, String lang) throws JSONException {
		JSONObject table = table(code);
		if (table == null)
			return result(9);
		JSONArray categoryData = new JSONArray();
		JSONArray categories = seed.getJSONArray("Categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			JSONArray productData = new JSONArray();
			JSONArray products = category.getJSONArray("Products");
			for (int j = 0; j < products.length(); j++)
				productData.put(item(products.getJSONObject(j), category.getString("CategoryId"), lang));
			categoryData.put(new JSONObject().put("CategoryId", category.getString("CategoryId")).put("Title", category.getJSONObject("Title").getString(lang))
					.put("IconType", category.getInt("IconType")).put("ProductData", productData));
		}
		return result(0).put("OrganizationUnitTitle", seed.getString("UnitTitle")).put("TableTitle", table.getString("TableTitle"))
				.put("CategoryData", categoryData);
	}

	/** A product as the menu and the orders show it, in the guest's language. */
	private static JSONObject item(JSONObject p, String categoryId, String lang) throws JSONException {
		return new JSONObject().put("ProductId", p.getString("ProductId")).put("CategoryId", categoryId)
				.put("Title", p.getJSONObject("Title").getString(lang)).put("Unit", p.getString("Unit")).put("Price", p.getDouble("Price"));
	}

	/** Items are "productId?categoryId#quantity" separated by commas. */
	private JSONObject orderSet(Map<String, String> r) throws JSONException {
		JSONObject table = table(r.get("Tab"));
		String items = r.get("Items");
		if (table == null || items == null || items.isEmpty())
			return result(9);
		JSONArray lines = new JSONArray();
		for (String item : items.split(",")) {
			int q = item.indexOf('?'), h = item.indexOf('#');
			if (q < 0 || h < q)
				return result(9);
			JSONObject p = product(item.substring(0, q), item.substring(q + 1, h));
			int quantity;
			try {
				quantity = Integer.parseInt(item.substring(h + 1));
			} catch (NumberFormatException e) {
				return result(9);
			}
			if (p == null || quantity < 1)
				return result(9);
			lines.put(new JSONObject().put("Product", p).put("CategoryId", item.substring(q + 1, h)).put("Quantity", quantity));
		}
		String id = Integer.toString(nextId++);
		String message = r.get("Message");
		orders.add(new JSONObject().put("Id", id).put("Table", table).put("Message", message == null ? "" : message)
				.put("Lines", lines).put("Status", "2"));
		return result(0).put("OrderId", id);
	}

	private JSONObject requestSet(Map<String, String> r) throws JSONException {
		JSONObject table = table(r.get("Tab"));
		String type = r.get("Type");
		if (table == null || !("1".equals(type) || "2".equals(type) || "3".equals(type)))
			return result(9);
		requests.add(new JSONObject().put("Id", Integer.toString(nextId++)).put("Table", table).put("Type", Integer.parseInt(type)).put("Status", "0"));
		return result(0);
	}

	private JSONArray documents(Map<String, String> r, String lang) throws JSONException {
		JSONArray list = new JSONArray();
		if (!seed.getString("UnitId").equals(r.get("Unit")))
			return list;
		for (JSONObject order : orders) {
			if (!order.getString("Status").equals(r.get("Status")))
				continue;
			JSONArray itemData = new JSONArray();
			JSONArray lines = order.getJSONArray("Lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				itemData.put(item(line.getJSONObject("Product"), line.getString("CategoryId"), lang).put("Quantity", line.getInt("Quantity")));
			}
			list.put(new JSONObject().put("DocumentId", order.getString("Id")).put("TableTitle", order.getJSONObject("Table").getString("TableTitle"))
					.put("Txt2", order.getString("Message")).put("DocumentItemData", itemData));
		}
		return list;
	}

	private JSONArray pendingRequests(Map<String, String> r) throws JSONException {
		JSONArray list = new JSONArray();
		if (!seed.getString("UnitId").equals(r.get("Unit")))
			return list;
		for (JSONObject request : requests)
			if (request.getString("Status").equals("0"))
				list.put(new JSONObject().put("RequestId", request.getString("Id")).put("Type", request.getInt("Type"))
						.put("TableTitle", request.getJSONObject("Table").getString("TableTitle")));
		return list;
	}

	private JSONObject setStatus(List<JSONObject> list, String id, String status) throws JSONException {
		for (JSONObject entry : list)
			if (entry.getString("Id").equals(id) && status != null && status.matches("\\d+")) {
				entry.put("Status", status);
				return result(0);
			}
		return result(9);
	}
}
