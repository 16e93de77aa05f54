/*
 * Stand-in for the account, sign-in and billing server of the purchase screens
 * (com.evvidor.teamateservice.env.account.AccSverApi), which the app reaches at the URL in the
 * system property teamate.acc.url (<url>/<action>.action?<params>).
 * A plain service on loopback (ephemeral port): sendsmscode notes the phone a code went to;
 * userregister makes an account (userid = phone) and phonelogin signs a registered one in, each
 * with a new token; an empty phone or code is refused. queryuserteamoney gives the balance,
 * querypaystrategy the top-up strategies. Billing: clientpay, userpayorder and topuppt2pay make
 * an order; every order is unpaid (ispay / topupstatus "1") until setPaid marks that user's
 * product paid; then clientpay and the status queries (queryorderstatus, querypayrecordstatus)
 * answer "0". The pay QR images are small solid-colour PNGs, base64.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {
	private final HttpServer server;   // one dispatcher thread serves every call
	private final Map<String, JSONObject> accounts = new HashMap<>();
	private final Map<String, String> orders = new HashMap<>();   // orderid -> "userid/productname"
	private final Set<String> paid = ConcurrentHashMap.newKeySet();   // "userid/productname"
	/** the phones a verify code was sent to, in order */
	public final List<String> smsSent = Collections.synchronizedList(new ArrayList<String>());

	public AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mp2/info/", ex -> {
			String path = ex.getRequestURI().getPath();
			String action = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
			JSONObject ans;
			try {
				ans = answer(action, query(ex));
			} catch (JSONException e) {
				throw new IOException(e);
			}
			byte[] data = ans.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, data.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(data); }
		});
		server.start();
	}

	/** the base URL for teamate.acc.url */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mp2/info/";
	}

	/** the test's own call: the user has paid for the product (every order of it, made or to come) */
	public void setPaid(String userid, String productName) {
		paid.add(userid + "/" + productName);
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject answer(String action, Map<String, String> p) throws JSONException {
		String phone = p.get(action.equals("phonelogin") ? "mobile" : "userid");
		JSONObject account = accounts.get(p.get("userid"));
		switch (action) {
		case "sendsmscode":
			if (phone == null)
				return status(1, "phone number is empty");
			smsSent.add(phone);
			return status(0, "code sent");
		case "userregister":
		case "phonelogin":
			if (phone == null || p.get("checkcode") == null)
				return status(1, "phone number or verify code is empty");
			if (action.equals("userregister") && !accounts.containsKey(phone))
				accounts.put(phone, new JSONObject().put("userid", phone).put("username", "user" + phone)
						.put("email", phone + "@account.example").put("teamoney", "100"));
			if (!accounts.containsKey(phone))
				return status(2, "not registered");
			return status(0, "ok").put("tokenid", UUID.randomUUID().toString()).put("data", accounts.get(phone));
		case "queryuserteamoney":
			return account == null ? status(2, "no such user") : status(0, "ok").put("teamoney", account.getString("teamoney"));
		case "querypaystrategy":
			return status(0, "ok").put("data", new JSONArray()
					.put(new JSONObject().put("psid", "ps1").put("psname", "10 T").put("paymoney", "10").put("presentmoney", "0"))
					.put(new JSONObject().put("psid", "ps2").put("psname", "50 T").put("paymoney", "50").put("presentmoney", "5")));
		case "clientpay":
			return status(0, "ok").put("ispay", payStatus(newOrder(p)));
		case "userpayorder":
		case "topuppt2pay":
			return status(0, "ok").put("orderid", newOrder(p)).put("data", new JSONArray()
					.put(new JSONObject().put("name", "WeChat Pay").put("image", png(0x2E7D32)))
					.put(new JSONObject().put("name", "Alipay").put("image", png(0x1565C0))));
		case "queryorderstatus":
		case "querypayrecordstatus":
			return orders.containsKey(p.get("orderid")) ? status(0, "ok").put("topupstatus", payStatus(p.get("orderid")))
					: status(2, "no such order");
		default:
			return status(404, "unknown action " + action);
		}
	}

	private String newOrder(Map<String, String> p) {
		String id = "order" + (orders.size() + 1);
		orders.put(id, p.get("userid") + "/" + p.get("productname"));
		return id;
	}

	// "0" paid, "1" unpaid
	private String payStatus(String orderid) {
		return paid.contains(orders.get(orderid)) ? "0" : "1";
	}

	private static JSONObject status(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static String png(int rgb) {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1)   // an empty value counts as missing
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}
}
