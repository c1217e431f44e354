/*
 * Stand-in for the live portal that the app calls at /iPortalData and /LivePortalData (same API).
 * A small working HTTP server on plain sockets (the app sends some query values as raw UTF-8,
 * which the JDK's own HTTP server refuses): it signs in the accounts of its settings file,
 * creates lives, hands out their push and release addresses, counts the viewers who open a
 * release address, and accepts the pushes on its push port. Settings: stubs/portal/portal.properties.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {
	public static final String SETTINGS = "stubs/portal/portal.properties";

	private static class Live {
		int id;
		String name;
		String stream;
		int viewers;
	}

	private final Properties settings = new Properties();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Map<Integer, Live> lives = new ConcurrentHashMap<>();
	private int nextLiveId = 1;
	private ServerSocket http;
	private ServerSocket push;
	private final List<Thread> acceptors = new ArrayList<>();

	public PortalServer() throws IOException {
		try (InputStream in = new FileInputStream(SETTINGS)) {
			settings.load(in);
		}
	}

	public static PortalServer start() throws IOException {
		PortalServer server = new PortalServer();
		server.open();
		return server;
	}

	private void open() throws IOException {
		http = listen(settings.getProperty("host"), settings.getProperty("port"));
		push = listen(settings.getProperty("pushHost"), settings.getProperty("pushPort"));
		acceptors.add(serve(http, this::request));
		acceptors.add(serve(push, PortalServer::drain));
	}

	private static ServerSocket listen(String host, String port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port)));
		return socket;
	}

	/** Stops listening; once it returns the ports are free for a new start. */
	public void stop() throws IOException, InterruptedException {
		http.close();
		push.close();
		for (Thread accept : acceptors) {
			accept.join();
		}
	}

	private interface Connection {
		void handle(Socket socket) throws IOException;
	}

	/** Takes each connection on its own thread until the socket is closed. */
	private static Thread serve(ServerSocket server, Connection connection) {
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Thread worker = new Thread(() -> {
						try (Socket s = socket) {
							connection.handle(s);
						} catch (IOException e) {
							// the peer went away
						}
					}, "portal-connection");
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "portal-accept");
		accept.setDaemon(true);
		accept.start();
		return accept;
	}

	/** A push is read until the pusher closes it. */
	private static void drain(Socket pusher) throws IOException {
		InputStream in = pusher.getInputStream();
		byte[] buffer = new byte[4096];
		while (in.read(buffer) >= 0) {
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				bytes.write(c);
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/** One HTTP request (GET or POST; the parameters come in the query and a form body), answered and closed. */
	private void request(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String[] requestLine = line(in).split(" ");
		int length = 0;
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				// Only Content-Length sets the body size here. HTTP/1.1 servers must also accept a
				// chunked body (Transfer-Encoding: chunked), but such a request gets length 0 in
				// this stub, so its form parameters are never read.
				length = Integer.parseInt(header.substring("content-length:".length()).trim());
			}
		}
		String target = requestLine.length > 1 ? requestLine[1] : "/";
		int mark = target.indexOf('?');
		String path = mark < 0 ? target : target.substring(0, mark);
		String query = (mark < 0 ? "" : target.substring(mark + 1)) + "&" + new String(in.readNBytes(length), StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		if (path.equals("/iPortalData") || path.equals("/LivePortalData")) {
			String body;
			try {
				body = answer(query(query));
			} catch (Exception e) {
				body = failure("PResp", 99, String.valueOf(e));
			}
			reply(out, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
		} else if (path.startsWith("/live/")) {
			release(out, path.substring("/live/".length()));
		} else {
			reply(out, 404, "text/plain; charset=utf-8", "not found");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<>();
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private boolean signIn(String user, String password) throws Exception {
		for (String account : settings.getProperty("accounts").split(",")) {
			String[] parts = account.trim().split(":", 2);
			if (parts[0].equals(user) && (parts[1].equals(password) || md5(parts[1]).equalsIgnoreCase(password))) {
				return true;
			}
		}
		return false;
	}

	private static String element(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static String failure(String root, int code, String msg) {
		return "<" + root + ">" + element("resultCode", code) + element("resultMsg", msg) + "</" + root + ">";
	}

	private String portalAddress() {
		return "http://" + settings.getProperty("host") + ":" + settings.getProperty("port");
	}

	private String answer(Map<String, String> p) throws Exception {
		String bizCode = String.valueOf(p.get("bizCode"));
		if (bizCode.equals("IPUQXC")) {
			String user = p.get("pReqQXC.userName");
			if (user == null || !signIn(user, String.valueOf(p.get("pReqQXC.password")))) {
				return failure("PRespQXC", 1, "用户名或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			return "<PRespQXC>" + element("resultCode", 0) + element("resultMsg", "OK") + element("token", token) + "</PRespQXC>";
		}
		String root = "PResp" + bizCode.substring(2);
		String user = tokens.get(String.valueOf(p.get("token")));
		if (user == null || !user.equals(p.get("userName"))) {
			return failure(root, 2, "token无效");
		}
		switch (bizCode) {
		case "IPVULC": {
			String name = p.get("pReqVULC.liveName");
			if (name == null || name.trim().isEmpty()) {
				return failure(root, 22, "没有直播名称");
			}
			Live live = new Live();
			synchronized (this) {
				live.id = nextLiveId++;
			}
			live.name = name;
			live.stream = String.format("live%06d", live.id);
			lives.put(live.id, live);
			return "<PRespVULC>" + element("resultCode", 0) + element("resultMsg", "OK") + element("liveID", live.id) + "</PRespVULC>";
		}
		case "IPVULL": {
			Live live = live(p.get("pReqVULL.liveID"));
			if (live == null) {
				return failure(root, 3, "直播不存在");
			}
			return "<PRespVULL>" + element("resultCode", 0) + element("resultMsg", "OK") + element("liveID", live.id)
					+ element("liveName", live.name)
					+ element("pushAddr", "rtmp://" + settings.getProperty("pushHost") + ":" + settings.getProperty("pushPort") + "/live/" + live.stream)
					+ element("releaseAddr", portalAddress() + "/live/" + live.id)
					+ element("liveType", 1) + element("liveImage", "") + "</PRespVULL>";
		}
		case "IPVUBL": {
			Live live = live(p.get("pReqVUBL.liveID"));
			if (live == null || !live.stream.equals(p.get("pReqVUBL.liveStream"))) {
				return failure(root, 3, "直播不存在");
			}
			return "<PRespVUBL>" + element("resultCode", 0) + element("resultMsg", "OK") + element("conCount", live.viewers) + "</PRespVUBL>";
		}
		default:
			return failure(root, 4, "未知业务" + bizCode);
		}
	}

	private Live live(String id) {
		try {
			return lives.get(Integer.parseInt(String.valueOf(id)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The release address: shows the live and counts its viewer. */
	private void release(OutputStream out, String id) throws IOException {
		Live live = live(id);
		if (live == null) {
			reply(out, 404, "text/plain; charset=utf-8", "no such live");
			return;
		}
		synchronized (live) {
			live.viewers++;
		}
		reply(out, 200, "text/html; charset=utf-8", "<html><body><h1>" + live.name.replace("<", "&lt;") + "</h1></body></html>");
	}

	private static void reply(OutputStream out, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}
}
