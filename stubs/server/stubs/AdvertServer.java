/*
 * Stand-in for the advert/device server of the repack SDK (com.norveren.repack.sdk.pay.AccSverApi),
 * which games reach at the URL in the system property teamate.advert.url.
 * A plain ad service on loopback (ephemeral port): /deviceactivate gives each device a new id,
 * /getadlist answers a known device with one advert of the asked position, /record keeps the
 * start/stop records, /image serves the advert picture (a solid colour PNG).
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class AdvertServer {
	private final HttpServer server;   // one dispatcher thread serves every call
	private final Set<String> devices = new HashSet<>();
	/** "action deviceid appid" of each record call, in order */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	public AdvertServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/deviceactivate", ex -> {
			String id = "dev" + (devices.size() + 1);
			devices.add(id);
			answer(ex, "{\"status\":0,\"msg\":\"ok\",\"deviceid\":\"" + id + "\"}");
		});
		server.createContext("/getadlist", ex -> {
			Map<String, String> p = form(ex);
			String pos = p.get("postionid");
			answer(ex, !devices.contains(p.get("deviceid")) ? "{\"status\":1,\"msg\":\"unknown device\"}"
					: "{\"status\":0,\"msg\":\"ok\",\"postionid\":\"" + pos + "\",\"totalduration\":5,\"focus\":0,"
					+ "\"max\":3,\"adlist\":[{\"advertid\":\"" + pos + "-1\",\"image\":\"" + url() + "/image\"}]}");
		});
		server.createContext("/record", ex -> {
			Map<String, String> p = form(ex);
			records.add(p.get("action") + " " + p.get("deviceid") + " " + p.get("appid"));
			answer(ex, "{\"status\":0,\"msg\":\"ok\"}");
		});
		server.createContext("/image", ex -> {
			BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 36; y++) image.setRGB(x, y, 0x3366CC);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			ex.sendResponseHeaders(200, png.size());
			try (OutputStream out = ex.getResponseBody()) { png.writeTo(out); }
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void answer(HttpExchange ex, String json) throws IOException {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(data); }
	}
}
