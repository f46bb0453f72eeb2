/*
 * Tests HttpUtil and NetTools against a JDK HttpServer bound to a free loopback port and rebuilt
 * for each test. HttpUtil's calls answer null on any status other than 200, and doPost re-reads
 * the response line by line. NetTools' downloadFile reports through a sequence of Handler
 * messages, which the test drains by idling the main looper. Its asynchronous get answers through
 * listener callbacks, which are collected in a blocking queue.
 */
package hc.x.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.sun.net.httpserver.HttpServer;
import com.teltevo.x7sy.HttpUtil;

import hc.x.api.NetCallbackListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** HttpUtil and NetTools against a loopback server: /body "a\r\nb", /echo the request body, /file bytes, other paths 404. */
@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {
	/**
	 * doPost ends each response line with this separator, so the expected strings depend on the
	 * host.
	 */
	static final String NL = System.getProperty("line.separator");
	final byte[] file = new byte[5000];
	HttpServer server;
	String url;

	@Before
	public void setUp() throws Exception {
		// Seed 7 gives the same 5000 bytes on every run.
		new Random(7).nextBytes(file);
		// Port 0 takes any free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/body") ? "a\r\nb".getBytes() : path.equals("/file") ? file
					: path.equals("/echo") ? ex.getRequestBody().readAllBytes() : "gone".getBytes();
			// Only the three known paths answer 200; the length is fixed up front from the body.
			ex.sendResponseHeaders(path.equals("/body") || path.equals("/file") || path.equals("/echo") ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void httpUtilGetsAndPostsOnlyOn200() {
		// doGet returns the body verbatim, CR LF included.
		assertEquals("a\r\nb", HttpUtil.doGet(url + "/body"));
		assertNull(HttpUtil.doGet(url + "/nothing"));
		List<Pair<String, String>> pairs = Arrays.asList(new Pair<>("k", "你"), new Pair<>("k", "2"), new Pair<>("a", "b c"));
		// Pairs are form-encoded in order, keeping the repeated key, with UTF-8 percent escapes
		// and a space sent as +; the echo comes back with a separator added.
		assertEquals("k=%E4%BD%A0&k=2&a=b+c" + NL, HttpUtil.doPost(url + "/echo", pairs));
		// The /body reply comes back as two lines, each ended by the local separator.
		assertEquals("a" + NL + "b" + NL, HttpUtil.doPost(url + "/body", pairs));
		assertNull(HttpUtil.doPost(url + "/nothing", pairs));
		assertNull(HttpUtil.doPost(url + "/echo", null));
	}

	@Test
	public void downloadFileReportsProgressAndWritesWhatTheServerSent() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down.bin");
		List<int[]> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Records the message's what and, for message 1, its max, otherwise its cur; the
				// value is -1 when the bundle lacks the key.
				got.add(new int[] {m.what, m.getData().getInt(m.what == 1 ? "max" : "cur", -1)});
			}
		};
		NetTools.downloadFile(url + "/file", saved.getPath(), handler);
		// Up to 200 rounds of 20 ms, idling the main looper to deliver posted messages, until a
		// message 3 arrives.
		for (int i = 0; i < 200 && (got.isEmpty() || got.get(got.size() - 1)[0] != 3); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Expected order: 0 first, then 1 carrying the size, then strictly rising 2s ending at the
		// full 5000, and 3 last.
		assertEquals(0, got.get(0)[0]);
		assertArrayEquals(new int[] {1, file.length}, got.get(1));
		assertEquals(3, got.get(got.size() - 1)[0]);
		int last = 0;
		for (int[] m : got.subList(2, got.size() - 1)) {
			assertEquals(2, m[0]);
			assertTrue(m[1] > last);
			last = m[1];
		}
		assertEquals(file.length, last);
		assertArrayEquals(file, Files.readAllBytes(saved.toPath()));

		// a missing file is an error: no file is saved and no completion follows
		File missing = new File(saved.getParent(), "missing.bin");
		got.clear();
		// A 404 yields exactly one message and no file; the 500 ms wait bounds how long the test
		// watches for more messages.
		NetTools.downloadFile(url + "/nothing", missing.getPath(), handler);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
		assertFalse(missing.exists());
	}

	@Test
	public void defaultHttpCallsStripCarriageReturnsAndAnswerEmptyOrErrorOtherwise() throws Exception {
		// defaultHttpGet drops carriage returns, so the CR LF in the /body reply becomes a single
		// newline; a 404 gives an empty string.
		assertEquals("a\nb", NetTools.defaultHttpGet(url + "/body"));
		assertEquals("", NetTools.defaultHttpGet(url + "/nothing"));
		// The LinkedHashMap keeps x before y in the encoded body.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("x", "1");
		params.put("y", "你");
		assertEquals("x=1&y=%E4%BD%A0", NetTools.defaultHttpPost(url + "/echo", params));
		assertEquals("", NetTools.defaultHttpPost(url + "/nothing", params));
		LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
		NetCallbackListener<String> listener = new NetCallbackListener<String>() {
			public void onCreate(String v) { calls.add("create"); }
			public void onFinish(String v) { calls.add("finish " + v); }
			public void onError(String v) { calls.add("error " + v); }
		};
		// Each async call reports create first, then one finish or one error.
		NetTools.defaultHttpGetAsy(url + "/body", listener);
		assertEquals("create", calls.poll(5, TimeUnit.SECONDS));
		assertEquals("finish a\nb", calls.poll(5, TimeUnit.SECONDS));
		NetTools.defaultHttpGetAsy(url + "/nothing", listener);
		assertEquals("create", calls.poll(5, TimeUnit.SECONDS));
		// A non-200 status reports the error text !=200.
		assertEquals("error !=200", calls.poll(5, TimeUnit.SECONDS));
		// With the server stopped the connection fails, which is reported as IOException.
		server.stop(0);
		NetTools.defaultHttpGetAsy(url + "/body", listener);
		assertEquals("create", calls.poll(5, TimeUnit.SECONDS));
		assertEquals("error IOException", calls.poll(8, TimeUnit.SECONDS));
	}
}
