/*
 * Stand-in for the game's servers (not in this repository), on the JDK's HTTP server. It answers
 * the endpoints that the game calls from what it was given (exchange codes, store replies) and
 * what it stored (crash reports, pay and login logs, cloud backups). Requests for the reports
 * host come to it as a proxy, so their path is read from the full URL.
 *
 * Start: java -cp target/classes gameserver.GameServer PORT [code=CODE@CHANNEL@REWARD ...] [store=CHANNEL@REPLY ...]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer
{
	private final HttpServer server;
	// code -> {channel, reward}; channel -> store reply
	public final Map<String, String[]> codes = Collections.synchronizedMap(new HashMap<String, String[]>());
	public final Map<String, String> stores = Collections.synchronizedMap(new HashMap<String, String>());
	// new_notice.php's answer; null: a notice at /notice.html
	public volatile String notice;
	// What the game sent: crash reports (info), pay and login logs (their form fields)
	public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
	public final List<Map<String, String>> payLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> loginLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	// "area/id" -> file name -> {content, path given on upload}; last backup and last restore month
	public final Map<String, Map<String, Object[]>> backups = Collections.synchronizedMap(new HashMap<String, Map<String, Object[]>>());
	private final Map<String, Date> backupTimes = new HashMap<String, Date>();
	private final Map<String, String> restoreMonths = new HashMap<String, String>();
	private final Set<String> usedCodes = new HashSet<String>();
	private final Map<String, Set<String>> rewardsByImei = new HashMap<String, Set<String>>();

	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + port();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> fields = type.startsWith("application/x-www-form-urlencoded")
				? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
		Object[] stored = path.startsWith("/files/") ? file(path) : null;
		byte[] answer;
		if (path.equals("/crashtest/test.php")) {
			if (ex.getRequestMethod().equals("POST"))
				crashReports.add(fields.get("info"));
			answer = text("1");
		} else if (path.equals("/gtanalysis/new_notice.php")) {
			answer = text(notice != null ? notice : "x$" + base() + "/notice.html");
		} else if (path.equals("/notice.html")) {
			answer = text("<html><body><h1>Notice</h1></body></html>");
		} else if (path.equals("/mocmmcode/server/use_code.php")) {
			answer = text(useCode(query.get("code"), query.get("qudao"), query.get("imei")));
		} else if (path.equals("/mocmmstore/index.php")) {
			answer = text(stores.getOrDefault(query.get("qudao"), ""));
		} else if (path.equals("/moc_mm_log/server/pay.php")) {
			payLogs.add(fields);
			answer = text("1");
		} else if (path.equals("/moc_mm_log/server/login.php")) {
			loginLogs.add(fields);
			answer = text("1");
		} else if (path.matches("/icloud/\\w+/server/upload\\.php")) {
			answer = text(upload(path.split("/")[2], type, body));
		} else if (path.matches("/icloud/\\w+/server/restore\\.php")) {
			answer = text(restore(path.split("/")[2] + "/" + query.get("id")));
		} else if (path.equals("/icloud/td2/server/check.php")) {
			String id = query.getOrDefault("id", "");
			Date last = backupTimes.get("td2/" + id);
			answer = text(id.isEmpty() ? "0" : last == null ? "1" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(last));
		} else if (stored != null) {
			answer = (byte[]) stored[0];
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	// "0" unknown code, "1" already used, "2" this device already got that reward, "3" other channel
	private String useCode(String code, String channel, String imei) {
		String[] entry = codes.get(code);
		if (entry == null)
			return "0";
		if (usedCodes.contains(code))
			return "1";
		if (!entry[0].equals(channel))
			return "3";
		Set<String> rewards = rewardsByImei.computeIfAbsent(String.valueOf(imei), k -> new HashSet<String>());
		if (!rewards.add(entry[1]))
			return "2";
		usedCodes.add(code);
		return entry[1];
	}

	// Stores the posted files under area/id; "0" when there is no id or file, or a sent md5 differs.
	private String upload(String area, String type, byte[] body) throws IOException {
		Map<String, String> texts = new HashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split);
			byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String fileName = attribute(head, "filename");
			if (fileName != null)
				files.put(fileName, content);
			else
				texts.put(attribute(head, "name"), new String(content, StandardCharsets.UTF_8));
		}
		String id = texts.getOrDefault("id", "");
		if (id.isEmpty() || files.isEmpty())
			return "0";
		if (texts.containsKey("md5") && !texts.get("md5").equalsIgnoreCase(md5(files.values().iterator().next())))
			return "0";
		Map<String, Object[]> stored = new LinkedHashMap<String, Object[]>();
		for (Map.Entry<String, byte[]> f : files.entrySet())
			stored.put(f.getKey(), new Object[] { f.getValue(), texts.getOrDefault("path", "") + f.getKey() });
		backups.put(area + "/" + id, stored);
		backupTimes.put(area + "/" + id, new Date());
		return "1";
	}

	// value -3: nothing stored; -1: already restored this month; else 1 and the stored files.
	private String restore(String key) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><restore>");
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		Map<String, Object[]> stored = backups.get(key);
		if (stored == null) {
			xml.append("<result value=\"-3\"/>");
		} else if (month.equals(restoreMonths.get(key))) {
			xml.append("<result value=\"-1\"/>");
		} else {
			restoreMonths.put(key, month);
			xml.append("<result value=\"1\"/>");
			int type = 1;
			for (Map.Entry<String, Object[]> f : stored.entrySet())
				xml.append("<file type=\"").append(type++).append("\" url=\"").append(base()).append("/files/")
						.append(key).append('/').append(f.getKey()).append("\" path=\"").append(f.getValue()[1]).append("\"/>");
		}
		return xml.append("</restore>").toString();
	}

	// /files/area/id/name
	private Object[] file(String path) {
		String[] p = path.split("/");
		Map<String, Object[]> stored = p.length == 5 ? backups.get(p[2] + "/" + p[3]) : null;
		return stored == null ? null : stored.get(p[4]);
	}

	private static String attribute(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&"))
				if (pair.contains("="))
					m.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return m;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] p = args[i].substring(args[i].indexOf('=') + 1).split("@", 3);
			if (args[i].startsWith("code="))
				server.codes.put(p[0], new String[] { p[1], p[2] });
			else if (args[i].startsWith("store="))
				server.stores.put(p[0], p[1]);
		}
		System.out.println("GameServer on " + server.base());
	}
}
