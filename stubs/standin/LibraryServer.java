/*
 * Stand-in for the library's server (LibtechGlobal.GLOBAL_LIBRARY_URL) and the e-book vendor's
 * server (http://ebook.example), neither of which can be had here. It serves on 127.0.0.1 at a
 * free port from a small data set of its own, and computes every answer from the request:
 *   /Account/MobileApiLogon/  login (id and password Sponge-encrypted, as the app sends them)
 *   /M/indexMobile            notices and new books for the home screen
 *   /Sponge/Images/{n}.png    the covers, a plain colour each
 *   /Account/MobileApiPush/   push token registration (mode=add) and unregistration (mode=delete)
 *   /api/device_url.asp       the e-book server's login, reached through the JVM's http proxy
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.ac.jaldaro.library.LCCommon;

public class LibraryServer {
	/** id, password, name, department code, department name */
	public final List<String[]> users = new ArrayList<>(Arrays.asList(
			new String[] {"hong", "pass1234", "홍길동", "D01", "정보서비스팀"},
			new String[] {"kim", "book5678", "김철수", "D02", "연구지원팀"}));
	/** l_id, l_title */
	public final List<String[]> notices = new ArrayList<>(Arrays.asList(
			new String[] {"301", "12월 휴관 안내"},
			new String[] {"302", "전자책 서비스 이용 안내"},
			new String[] {"303", "학위논문 제출 안내"},
			new String[] {"304", "야간 열람실 운영 안내"},
			new String[] {"305", "도서 대출 기간 연장 안내"}));
	/** l_mast_id, cover colour */
	public final List<String[]> books = new ArrayList<>(Arrays.asList(
			new String[] {"M1001", "C0392B"},
			new String[] {"M1002", "2E86C1"},
			new String[] {"M1003", "28B463"},
			new String[] {"M1004", "F1C40F"},
			new String[] {"M1005", "8E44AD"}));

	private final Map<String, Set<String>> pushTokens = new ConcurrentHashMap<>();
	private final LCCommon LC = new LCCommon();
	private final HttpServer server;

	public LibraryServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The push tokens registered for a user id (plain). */
	public Set<String> tokens(String userid) {
		return pushTokens.getOrDefault(userid, Set.of());
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/Account/MobileApiLogon/")) {
				send(exchange, "application/json", login(LC.GetSpongeDecryptString(query.get("userid")),
						LC.GetSpongeDecryptString(query.get("userpass"))).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/M/indexMobile")) {
				send(exchange, "application/json", index().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Sponge/Images/") && path.endsWith(".png")) {
				send(exchange, "image/png", cover(path.substring("/Sponge/Images/".length(), path.length() - 4)));
			} else if (path.equals("/Account/MobileApiPush/")) {
				send(exchange, "application/json", push(LC.GetSpongeDecryptString(query.get("userid")),
						query.get("token"), query.get("mode")).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api/device_url.asp")) {
				send(exchange, "text/xml", deviceUrl(query.get("user_id"), query.get("user_pw")).getBytes(StandardCharsets.UTF_8));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private String[] user(String id, String password) {
		for (String[] user : users) {
			if (user[0].equals(id) && user[1].equals(password)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject login(String id, String password) throws Exception {
		JSONObject json = new JSONObject();
		String[] user = user(id, password);
		if (user == null) {
			return json.put("libtechAccountLogon", "fail");
		}
		return json.put("libtechAccountLogon", "ok")
				.put("libtechAccountUserid", user[0])
				.put("libtechAccountName", user[2])
				.put("libtechAccountDepart", user[3])
				.put("libtechAccountDepartName", user[4])
				.put("libtechAccountSystemlevel", "1")
				.put("libtechAccountStatuscode", "0")
				.put("libtechAccountUserlevel", "user")
				.put("libtechUserInfoAgree", "Y");
	}

	private JSONObject index() throws Exception {
		JSONArray board = new JSONArray();
		for (String[] notice : notices) {
			board.put(new JSONObject().put("l_id", notice[0]).put("l_title", notice[1]));
		}
		JSONArray newBooks = new JSONArray();
		for (String[] book : books) {
			newBooks.put(new JSONObject().put("l_image_url", "/Sponge/Images/" + book[0] + ".png").put("l_mast_id", book[0]));
		}
		return new JSONObject().put("BoardDatas", board).put("NewBooks", newBooks);
	}

	private byte[] cover(String mastId) throws IOException {
		for (String[] book : books) {
			if (book[0].equals(mastId)) {
				BufferedImage image = new BufferedImage(40, 55, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.getGraphics();
				graphics.setColor(Color.decode("#" + book[1]));
				graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return png.toByteArray();
			}
		}
		throw new IOException("no cover " + mastId);
	}

	private JSONObject push(String userid, String token, String mode) throws Exception {
		if (LC.isNullOrWhiteSpace(userid) || LC.isNullOrWhiteSpace(token)) {
			return new JSONObject().put("result", "fail");
		}
		Set<String> tokens = pushTokens.computeIfAbsent(userid, k -> ConcurrentHashMap.newKeySet());
		if ("add".equals(mode)) {
			tokens.add(token);
		} else {
			tokens.remove(token);
		}
		return new JSONObject().put("result", "ok").put("count", tokens.size());
	}

	private String deviceUrl(String id, String password) {
		String[] user = user(id, password);
		if (user == null) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>false</result>"
					+ "<Message>전자책 서비스 이용자 정보가 없습니다.</Message></response>";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>true</result>"
				+ "<appURL>newepub://login?user_id=" + LC.TxtEncoder(user[0]) + "</appURL></response>";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
