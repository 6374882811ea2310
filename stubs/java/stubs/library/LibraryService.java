/*
 * Stand-in for the library's web service, which can't be reached from here. It answers the
 * app's online calls (e-book catalogue and chapters, audio books, DAISY books, user accounts) on
 * this machine from the data under stubs/library/, and serves the files that data points to
 * (covers, mp3 files, H5 pages) from stubs/library/files/. The hosts of the app's URLs are mapped
 * to 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file); the server answers for every host name.
 *
 * Tests call start(80) / stop(); by hand: java -cp target/classes stubs.library.LibraryService [port]
 * The data folder is stubs/library relative to the working folder, or -Dstubs.library.dir=...
 */
package stubs.library;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LibraryService {

	private static HttpServer server;
	private static ExecutorService executor;

	private static File dataDir;
	private static Map<String, Object> ebook;
	private static Map<String, Object> audio;
	private static Map<String, Object> daisy;
	private static UserService users;

	private LibraryService() {
	}

	/** Loads the data and listens on 127.0.0.1:port. Does nothing if it is already running. */
	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		dataDir = new File(System.getProperty("stubs.library.dir", "stubs/library"));
		ebook = load("ebook.json");
		audio = load("audio.json");
		daisy = load("daisy.json");
		users = new UserService(list(load("users.json"), "Users"));

		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "library-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.createContext("/", LibraryService::handle);
		s.start();
		server = s;
	}

	/** Stops listening; the users added or changed since start are forgotten. */
	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("library service stand-in on 127.0.0.1:" + port + ", data in "
				+ dataDir.getAbsolutePath());
		CountDownLatch forever = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(LibraryService::stop));
		forever.await();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(String name) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
		return (Map<String, Object>) Json.parse(new String(bytes, StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ dispatch

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String type = q.getOrDefault("requestType", "");
			Map<String, Object> reply = null;
			if (path.equalsIgnoreCase("/API/EbookInterface.ashx"))
				reply = ebookRequest(type, q);
			else if (path.equalsIgnoreCase("/API/AudioInterface.ashx"))
				reply = audioRequest(type, q);
			else if (path.equalsIgnoreCase("/API/DaisyInterface.ashx"))
				reply = daisyRequest(type, q);
			else if (path.equalsIgnoreCase("/API/UserInterface.ashx"))
				reply = users.handle(type, q);
			else {
				sendFile(ex, path);
				return;
			}
			if (reply == null) {
				Map<String, Object> error = status("400", "未知的请求类型: " + type);
				send(ex, 400, "application/json; charset=utf-8", Json.write(error).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void sendFile(HttpExchange ex, String path) throws IOException {
		File root = new File(dataDir, "files").getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".mp3") ? "audio/mpeg"
				: name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Parses the raw query leniently: keys are case-insensitive (callers send both CategoryCode and
	 * categoryCode), %XX escapes are UTF-8, and text that arrived unencoded (UTF-8 bytes read as
	 * Latin-1) is decoded as UTF-8 too. A repeated key keeps its first value.
	 */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (raw == null)
			return q;
		boolean latin1 = false;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c > 0xFF)
				return parsePairs(raw, q);
			if (c >= 0x80)
				latin1 = true;
		}
		if (latin1)
			raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		return parsePairs(raw, q);
	}

	private static Map<String, String> parsePairs(String raw, Map<String, String> q) {
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			q.putIfAbsent(key, value);
		}
		return q;
	}

	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				bytes.write(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ------------------------------------------------------------------ e-books

	private static Map<String, Object> ebookRequest(String type, Map<String, String> q) {
		if (type.equalsIgnoreCase("GetEbookCategory")) {
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> c : maps(ebook, "Categories"))
				items.add(pick(c, "CategoryName", "CategoryCode"));
			return items(items);
		}
		if (type.equalsIgnoreCase("GetEbookDataList")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			String code = q.getOrDefault("CategoryCode", "");
			for (Map<String, Object> book : maps(ebook, "Books")) {
				if (!code.isEmpty() && !code.equals(book.get("CategoryCode")))
					continue;
				if (!matchesSearch(book, q))
					continue;
				found.add(pick(book, "Title", "Identifier", "ImageUrl", "Author", "Abstract", "CategoryCode"));
			}
			return page(found, q);
		}
		if (type.equalsIgnoreCase("GetEbookDetail")) {
			Map<String, Object> book = ebookById(q);
			if (book == null)
				return items(Collections.emptyList());
			Map<String, Object> item = pick(book, "Identifier", "Title", "Author", "Abstract", "ImageUrl", "CategoryCode");
			List<Object> chapters = new ArrayList<Object>();
			int index = 1;
			for (Map<String, Object> ch : maps(book, "Chapters")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ChapterName", ch.get("ChapterName"));
				row.put("ChapterIndex", String.valueOf(index++));
				chapters.add(row);
			}
			item.put("ChapterList", chapters);
			return items(Collections.singletonList(item));
		}
		if (type.equalsIgnoreCase("GetChapterContent")) {
			Map<String, Object> book = ebookById(q);
			if (book == null)
				return items(Collections.emptyList());
			Map<String, Object> item = pick(book, "Identifier", "Title");
			List<Object> chapters = new ArrayList<Object>();
			List<Map<String, Object>> all = maps(book, "Chapters");
			int index = parsePositive(q.get("ChapterIndex"));
			if (index >= 1 && index <= all.size()) {
				Map<String, Object> ch = all.get(index - 1);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ChapterName", ch.get("ChapterName"));
				row.put("ChapterIndex", String.valueOf(index));
				StringBuilder html = new StringBuilder();
				for (Object para : list(ch, "Paragraphs"))
					html.append("<p style=\"text-indent:2em;\">").append(para).append("</p>");
				row.put("Content", html.toString());
				chapters.add(row);
			}
			item.put("ChapterList", chapters);
			return items(Collections.singletonList(item));
		}
		return null;
	}

	/** The book named by Identifier, when dbCode (if sent) is the e-book database. */
	private static Map<String, Object> ebookById(Map<String, String> q) {
		String db = q.get("dbCode");
		if (db != null && !db.isEmpty() && !db.equalsIgnoreCase("Ebook"))
			return null;
		String id = q.getOrDefault("Identifier", "");
		for (Map<String, Object> book : maps(ebook, "Books"))
			if (id.equals(book.get("Identifier")))
				return book;
		return null;
	}

	// ------------------------------------------------------------------ audio books

	private static Map<String, Object> audioRequest(String type, Map<String, String> q) {
		if (type.equalsIgnoreCase("GetAudioCategory")) {
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> c : maps(audio, "Categories")) {
				Map<String, Object> row = pick(c, "CategoryName", "CategoryCode");
				List<Object> children = null;
				if (c.get("Items") != null) {
					children = new ArrayList<Object>();
					for (Map<String, Object> child : maps(c, "Items")) {
						Map<String, Object> leaf = pick(child, "CategoryName", "CategoryCode");
						leaf.put("Items", null);
						children.add(leaf);
					}
				}
				row.put("Items", children);
				items.add(row);
			}
			return items(items);
		}
		if (type.equalsIgnoreCase("GetAudioDataList")) {
			List<String> codes = audioCategoryCodes(q.getOrDefault("CategoryCode", ""));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> book : maps(audio, "Books")) {
				if (codes != null && !codes.contains(book.get("CategoryCode")))
					continue;
				if (!matchesSearch(book, q))
					continue;
				found.add(audioSummary(book));
			}
			return page(found, q);
		}
		if (type.equalsIgnoreCase("GetAudioDetail")) {
			Map<String, Object> reply = status("200", "");
			String db = q.getOrDefault("dbCode", "");
			// audioJson sends the book as Identifier, the other callers as sysid.
			String id = q.containsKey("sysid") ? q.get("sysid") : q.getOrDefault("Identifier", "");
			List<Object> items = new ArrayList<Object>();
			List<Object> sub = new ArrayList<Object>();
			for (Map<String, Object> book : maps(audio, "Books")) {
				if (!id.equals(book.get("SysId")) || (!db.isEmpty() && !db.equalsIgnoreCase((String) book.get("DbCode"))))
					continue;
				items.add(audioSummary(book));
				for (Map<String, Object> ch : maps(book, "Chapters"))
					sub.add(pick(ch, "Title", "AudioUrl"));
			}
			reply.put("Items", items);
			reply.put("SubItemList", sub);
			return reply;
		}
		return null;
	}

	private static Map<String, Object> audioSummary(Map<String, Object> book) {
		return pick(book, "Title", "ImageUrl", "Author", "Abstract", "DbCode", "SysId", "BrowseCount", "CategoryCode");
	}

	/** The code and its children's codes; null (no filter) for ""; empty for an unknown code. */
	private static List<String> audioCategoryCodes(String code) {
		if (code.isEmpty())
			return null;
		List<String> codes = new ArrayList<String>();
		for (Map<String, Object> c : maps(audio, "Categories")) {
			boolean parent = code.equals(c.get("CategoryCode"));
			if (parent)
				codes.add(code);
			if (c.get("Items") != null)
				for (Map<String, Object> child : maps(c, "Items"))
					if (parent || code.equals(child.get("CategoryCode")))
						codes.add((String) child.get("CategoryCode"));
		}
		return codes;
	}

	// ------------------------------------------------------------------ DAISY books

	private static Map<String, Object> daisyRequest(String type, Map<String, String> q) {
		if (type.equalsIgnoreCase("GetDaisyBookList")) {
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> book : maps(daisy, "Books"))
				items.add(pick(book, "Id", "BookName"));
			return items(items);
		}
		if (type.equalsIgnoreCase("GetDaisyBookAllContent")) {
			String id = q.getOrDefault("BookId", "");
			for (Map<String, Object> book : maps(daisy, "Books"))
				if (id.equals(book.get("Id")))
					return items(list(book, "Items"));
			return items(Collections.emptyList());
		}
		return null;
	}

	// ------------------------------------------------------------------ helpers

	/** Title search (searchField=Title&searchWord=...); no searchField matches every book. */
	private static boolean matchesSearch(Map<String, Object> book, Map<String, String> q) {
		String field = q.get("searchField");
		if (field == null || field.isEmpty())
			return true;
		if (!field.equalsIgnoreCase("Title"))
			return false;
		String word = q.getOrDefault("searchWord", "").trim();
		return ((String) book.get("Title")).contains(word);
	}

	/** One page (pageIndex from 1, pageSize; 1 and 10 when not sent) and the total count. */
	private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> q) {
		int index = q.containsKey("pageIndex") ? parsePositive(q.get("pageIndex")) : 1;
		int size = q.containsKey("pageSize") ? parsePositive(q.get("pageSize")) : 10;
		List<Object> items = new ArrayList<Object>();
		if (index > 0 && size > 0) {
			long from = (long) (index - 1) * size;
			for (long i = from; i < all.size() && i < from + size; i++)
				items.add(all.get((int) i));
		}
		Map<String, Object> reply = items(items);
		reply.put("TotalCount", String.valueOf(all.size()));
		return reply;
	}

	private static int parsePositive(String s) {
		try {
			return Math.max(0, Integer.parseInt(s == null ? "" : s.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> status(String status, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("Status", status);
		reply.put("Msg", msg);
		return reply;
	}

	private static Map<String, Object> items(List<?> items) {
		Map<String, Object> reply = status("200", "");
		reply.put("Items", items);
		return reply;
	}

	static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : keys)
			row.put(key, from.containsKey(key) && from.get(key) != null ? from.get(key) : "");
		return row;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> from, String key) {
		Object value = from.get(key);
		return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Map<String, Object> from, String key) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object o : list(from, key))
			result.add((Map<String, Object>) o);
		return result;
	}
}
