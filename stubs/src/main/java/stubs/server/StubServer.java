// Stand-in for the control and push servers the app calls, on loopback (port 0: the system picks
// one; url() gives the base). Every request is recorded with its path, query, form fields and
// uploaded files (form bodies and multipart/form-data bodies are parsed). The push call
// (/db_common/push/android/push) answers from the tasks and cancel ids a run adds: those newer
// than taskId and ctaskId, and cd. Any other path answers 200 "ok".
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** One recorded request. */
	public static class Request {
		public final String method, path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> form = new LinkedHashMap<>();
		/** Uploaded files by part name: their file names and bytes. */
		public final Map<String, String> fileNames = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}
	}

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<>();
	private final List<JSONObject> tasks = new ArrayList<>();
	private final List<Long> cancelIds = new ArrayList<>();
	private int cd = 60 * 1000;

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start() throws IOException {
		return new StubServer();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port, without a trailing slash. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
	}

	public synchronized void addTask(long taskId, String title, String taskMsg, int type, long time) {
		try {
			tasks.add(new JSONObject().put("taskId", taskId).put("title", title).put("taskMsg", taskMsg)
					.put("type", type).put("time", time));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void addCancel(long id) {
		cancelIds.add(id);
	}

	public synchronized void setCd(int cd) {
		this.cd = cd;
	}

	/** The requests so far whose path ends with pathEnd ("" for all). */
	public synchronized List<Request> requests(String pathEnd) {
		List<Request> found = new ArrayList<>();
		for (Request r : requests) {
			if (r.path.endsWith(pathEnd)) {
				found.add(r);
			}
		}
		return found;
	}

	/** Waits up to timeoutMs for the count-th request (1-based) whose path ends with pathEnd; null if none came. */
	public synchronized Request await(String pathEnd, int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		List<Request> found;
		while ((found = requests(pathEnd)).size() < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
		return found.get(count - 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
		parsePairs(exchange.getRequestURI().getRawQuery(), request.query);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parsePairs(new String(body, StandardCharsets.UTF_8), request.form);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, request);
		}
		String answer = request.path.endsWith("/db_common/push/android/push") ? push(request.query) : "ok";
		synchronized (this) {
			requests.add(request);
			notifyAll();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String push(Map<String, String> query) {
		long taskId = number(query.get("taskId"));
		long ctaskId = number(query.get("ctaskId"));
		JSONArray taskList = new JSONArray();
		for (JSONObject task : tasks) {
			if (task.optLong("taskId") > taskId) {
				taskList.put(task);
			}
		}
		JSONArray cancelList = new JSONArray();
		for (long id : cancelIds) {
			if (id > ctaskId) {
				cancelList.put(id);
			}
		}
		try {
			return new JSONObject().put("taskList", taskList).put("cancelList", cancelList).put("cd", cd).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void parsePairs(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Splits the body at the boundary lines; each part is its header lines, a blank line and its content. */
	private static void parseMultipart(byte[] body, String contentType, Request into) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) {
			return;
		}
		byte[] delimiter = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			byte[] crlf2 = { '\r', '\n', '\r', '\n' };
			int headersEnd = indexOf(body, crlf2, start);
			if (headersEnd >= 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int contentEnd = next;
				if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
					contentEnd -= 2;
				}
				byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd));
				Matcher name = NAME.matcher(headers);
				Matcher fileName = FILENAME.matcher(headers);
				if (name.find()) {
					if (fileName.find()) {
						into.fileNames.put(name.group(1), fileName.group(1));
						into.files.put(name.group(1), content);
					} else {
						into.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
