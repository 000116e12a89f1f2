// StubServer: a stand-in for the app's server (the real server can't be had). Answers POST /mobile/ as
// the app's server protocol says, from the in-memory Store; serves placeholder pictures (GET /pic/<name>.png),
// the pages the banners and bulletins open (GET /page/<name>) and the SMS codes it "sent" (GET /sms?phone=P).
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** The state: tests read and change it in-process (synchronize on it). */
	public final Store store;
	private final HttpServer server;
	private final ExecutorService pool;

	private StubServer(int port) throws Exception {
		store = Store.load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/mobile", guard(this::mobile));
		server.createContext("/sms", guard(this::sms));
		server.createContext("/pic/", guard(this::pic));
		server.createContext("/page/", guard(this::page));
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0: a free port). */
	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8005);
		StubServer s = start(port);
		System.out.println("Stub server on http://127.0.0.1:" + s.getPort() + "/mobile/ (SMS codes: /sms?phone=...)");
	}

	interface Handler { void handle(HttpExchange x) throws Exception; }

	static HttpHandler guard(Handler h) {
		return x -> {
			try {
				h.handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				send(x, 500, "text/plain; charset=UTF-8", ("error: " + e).getBytes("UTF-8"));
			} finally {
				x.close();
			}
		};
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	void mobile(HttpExchange x) throws Exception {
		String body = Store.read(x.getRequestBody());
		if (!"POST".equals(x.getRequestMethod())) {
			send(x, 405, "text/plain; charset=UTF-8", "POST only".getBytes("UTF-8"));
			return;
		}
		String host = x.getRequestHeaders().getFirst("Host");
		String answer = store.call(body, host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
		send(x, 200, "application/json; charset=UTF-8", (answer + "\n").getBytes("UTF-8"));
	}

	void sms(HttpExchange x) throws Exception {
		String phone = "", q = x.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&"))
			if (kv.startsWith("phone="))
				phone = URLDecoder.decode(kv.substring(6), "UTF-8");
		String code;
		synchronized (store) {
			code = store.lastSms.get(phone);
		}
		if (code == null)
			send(x, 404, "text/plain; charset=UTF-8", ("no SMS to " + phone + "\n").getBytes("UTF-8"));
		else
			send(x, 200, "text/plain; charset=UTF-8", code.getBytes("UTF-8"));
	}

	/** A plain PNG placeholder: a rectangle of one colour, chosen by the name. */
	void pic(HttpExchange x) throws Exception {
		String name = x.getRequestURI().getPath().substring("/pic/".length());
		if (!name.endsWith(".png") || name.length() < 5) {
			send(x, 404, "text/plain; charset=UTF-8", "no such picture\n".getBytes("UTF-8"));
			return;
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int i = 0; i < img.getWidth(); i++)
				img.setRGB(i, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(x, 200, "image/png", out.toByteArray());
	}

	void page(HttpExchange x) throws Exception {
		String html = store.page(x.getRequestURI().getPath().substring("/page/".length()));
		if (html == null)
			send(x, 404, "text/plain; charset=UTF-8", "no such page\n".getBytes("UTF-8"));
		else
			send(x, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}
}
