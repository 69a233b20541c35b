// Stand-in for the app-promotion servers (recommendation list and statistics), not the real service.
// Loopback only: /pop/gd gives a fixed catalogue of 3 entries whose logos, apks and page point at
// this server; /pop/pd keeps the kdata it is sent and answers {"s":"1"}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PromotionServer {
	private final HttpServer server;
	private final ExecutorService executor;
	private final List<String> uploads = new CopyOnWriteArrayList<String>();
	private final AtomicInteger listRequests = new AtomicInteger();

	private PromotionServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "PromotionServer");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/pop/gd", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				readBody(ex);
				listRequests.incrementAndGet();
				send(ex, 200, "application/json; charset=utf-8", catalogue().getBytes("UTF-8"));
			}
		});
		server.createContext("/pop/pd", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				for (String pair : readBody(ex).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && "kdata".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
						uploads.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				send(ex, 200, "application/json; charset=utf-8", "{\"s\":\"1\"}".getBytes("UTF-8"));
			}
		});
		server.createContext("/logo/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				int n = number(ex, "/logo/", ".png");
				if (n < 0) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB((n % 8) / 8f, 0.6f, 0.9f);
				for (int y = 0; y < 48; y++) {
					for (int x = 0; x < 48; x++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
			}
		});
		server.createContext("/apk/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				int n = number(ex, "/apk/", ".apk");
				if (n < 0) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				byte[] apk = new byte[32 * 1024];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) (i * 31 + n);
				}
				send(ex, 200, "application/vnd.android.package-archive", apk);
			}
		});
		server.createContext("/page/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, "text/html; charset=utf-8",
						"<html><body>推荐页面</body></html>".getBytes("UTF-8"));
			}
		});
	}

	public static PromotionServer start(int port) throws IOException {
		final PromotionServer s = new PromotionServer(port);
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				s.server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public List<String> getUploads() {
		return new ArrayList<String>(uploads);
	}

	public int getListRequests() {
		return listRequests.get();
	}

	private String catalogue() {
		String base = getBaseUrl();
		return "{\"d\":["
				+ entry(101, "t101", "com.example.promo.reader", "阅读助手", base + "/logo/1.png", base + "/page/1.html", 1) + ","
				+ entry(102, "t102", "com.example.promo.weather", "天气通", base + "/logo/2.png", base + "/apk/2.apk", 2) + ","
				+ entry(103, "t103", "com.example.promo.notes", "随手记", base + "/logo/3.png", base + "/apk/3.apk", 2)
				+ "]}";
	}

	private static String entry(int aid, String tid, String pname, String title, String logo, String url, int type) {
		return "{\"aid\":" + aid + ",\"tid\":\"" + tid + "\",\"pname\":\"" + pname + "\",\"title\":\"" + title
				+ "\",\"logo\":\"" + logo + "\",\"url\":\"" + url + "\",\"type\":" + type + "}";
	}

	// /logo/2.png -> 2; -1 when the path is not of that form
	private static int number(HttpExchange ex, String prefix, String suffix) {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith(prefix) || !path.endsWith(suffix)) {
			return -1;
		}
		try {
			return Integer.parseInt(path.substring(prefix.length(), path.length() - suffix.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		PromotionServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println("PromotionServer at " + s.getBaseUrl());
		System.out.println("start the app with -Dscreenassistant.server=" + s.getBaseUrl());
		Thread.sleep(Long.MAX_VALUE);
	}
}
