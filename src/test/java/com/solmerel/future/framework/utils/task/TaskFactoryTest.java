/*
 * Tests the download and HTTP GET tasks that TaskFactory builds against a local JDK HttpServer,
 * whose handlers return fixed random bytes, with or without byte ranges, a body of unknown length,
 * a short text or a 404. Each test starts a task with an Updates listener and then blocks in
 * await, which keeps running the Robolectric main looper until a final status arrives. The tests
 * then check the last status and reason, the files on disk and, for the ranged path, the exact
 * Range headers the task sent.
 */
package com.solmerel.future.framework.utils.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmerel.future.framework.utils.network.model.NetworkStatus;
import com.solmerel.future.framework.utils.network.model.NetworkStatusReason;
import com.solmerel.future.framework.utils.network.model.Task;
import com.solmerel.future.framework.utils.network.model.TaskListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TaskFactoryTest {
	/**
	 * 1,200,000 bytes, refilled before every test from a Random seeded with 7, so its contents are
	 * the same in each test.
	 */
	private static final byte[] DATA = new byte[1200000];
	/**
	 * A copy-on-write list because server pool threads append to it while the test thread reads
	 * it.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startServer() throws IOException {
		new Random(7).nextBytes(DATA);
		// Port 0 takes a free ephemeral port; base is built from whatever port was bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/ranges", exchange -> serveFile(exchange, true));
		server.createContext("/whole", exchange -> serveFile(exchange, false));
		// For HttpServer a length of 0 means chunked with no Content-Length, so the client learns
		// no size.
		server.createContext("/nolength", exchange -> reply(exchange, 200, 0, DATA, 0, 10));
		server.createContext("/text", exchange -> {
			byte[] body = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
			reply(exchange, 200, body.length, body, 0, body.length);
		});
		// A length of -1 sends the 404 with no body.
		server.createContext("/missing", exchange -> reply(exchange, 404, -1, DATA, 0, 0));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void serveFile(HttpExchange exchange, boolean takesRanges) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (takesRanges && range != null) {
			ranges.add(range);
			// Expects exactly "bytes=from-to", e.g. "bytes=0-1" gives a 206 of two bytes with
			// Content-Range "bytes 0-1/1200000".
			String[] span = range.substring("bytes=".length()).split("-");
			int from = Integer.parseInt(span[0]);
			int to = Integer.parseInt(span[1]);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DATA.length);
			reply(exchange, 206, to - from + 1, DATA, from, to + 1);
		} else {
			// Used for /whole and for /ranges requests without a Range header: the full body with
			// status 200.
			reply(exchange, 200, DATA.length, DATA, 0, DATA.length);
		}
	}

	private static void reply(HttpExchange exchange, int status, long length, byte[] data, int from, int to) throws IOException {
		// The client may close after the headers, so only the body write below swallows the
		// IOException.
		exchange.sendResponseHeaders(status, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, from, to - from);
		} catch (IOException e) {
			// the size probe reads headers only and hangs up
		}
	}

	/** Listener that keeps the last update and waits for the final one. */
	private static class Updates implements TaskListener {
		/**
		 * Volatile because the task may set these on another thread while await reads them on the
		 * test thread.
		 */
		volatile NetworkStatus status;
		volatile NetworkStatusReason reason;
		volatile int code;
		volatile String content;

		@Override
		public void onUpdate(TaskResult result) {
			code = result.getCode();
			content = result.getContent();
			reason = result.getReason();
			status = result.getStatus();
		}

		Updates await() throws InterruptedException {
			long deadline = System.currentTimeMillis() + 20000;
			// Keeps waiting while status is null or its ordinal comes before Success, so Success
			// and every later constant end the wait; the loop gives up after 20 seconds and the
			// asserts then fail on the last update seen.
			while ((status == null || status.ordinal() < NetworkStatus.Success.ordinal()) && System.currentTimeMillis() < deadline) {
				// Runs callbacks posted to the Robolectric main looper, which would otherwise
				// never reach onUpdate.
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			return this;
		}
	}

	private Updates download(String path, File file) throws InterruptedException {
		Updates updates = new Updates();
		TaskFactory.createDownloadTask(base + path, file.getPath(), updates);
		return updates.await();
	}

	private static void assertFinal(Updates updates, NetworkStatus status, NetworkStatusReason reason) {
		assertEquals(status, updates.status);
		assertEquals(reason, updates.reason);
	}

	@Test
	public void downloadsInRangesAndResumes() throws Exception {
		File file = folder.newFile("a.bin");
		// Deletes the empty file so the first download starts with no local bytes.
		Files.delete(file.toPath());
		Updates updates = download("/ranges", file);
		assertFinal(updates, NetworkStatus.Success, NetworkStatusReason.OK);
		assertEquals(100, updates.code);
		assertEquals(file.getPath(), updates.content);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		// A two-byte probe, then chunks of 524288 bytes: 0-524287, 524288-1048575 and the rest,
		// 1048576-1199999, which is 151424 bytes.
		assertEquals(Arrays.asList("bytes=0-1", "bytes=0-524287", "bytes=524288-1048575", "bytes=1048576-1199999"), ranges);

		ranges.clear();
		// A 700000-byte prefix on disk makes the task fetch only the missing 500000 bytes in a
		// single range after the probe.
		Files.write(file.toPath(), Arrays.copyOf(DATA, 700000));
		assertFinal(download("/ranges", file), NetworkStatus.Success, NetworkStatusReason.OK);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		assertEquals(Arrays.asList("bytes=0-1", "bytes=700000-1199999"), ranges);
	}

	@Test
	public void downloadsWholeWhereTheServerTakesNoRanges() throws Exception {
		File file = folder.newFile("b.bin");
		// Three stale bytes must be replaced, not appended to, because this server ignores Range
		// and sends everything.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		assertFinal(download("/whole", file), NetworkStatus.Success, NetworkStatusReason.OK);
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void reportsEachFailureAndCancel() throws Exception {
		File longer = folder.newFile("c.bin");
		// A local file one byte longer than the remote size cannot be resumed.
		Files.write(longer.toPath(), new byte[DATA.length + 1]);
		assertFinal(download("/ranges", longer), NetworkStatus.Fail, NetworkStatusReason.LocalFileRangeError);
		assertFinal(download("/nolength", folder.newFile("d.bin")), NetworkStatus.Fail, NetworkStatusReason.ConnectionError);

		Updates malformed = new Updates();
		// Putting text in front of the scheme makes the URL malformed.
		TaskFactory.createDownloadTask("no scheme" + base, folder.newFile("e.bin").getPath(), malformed);
		assertFinal(malformed.await(), NetworkStatus.Fail, NetworkStatusReason.URLError);

		Updates cancelled = new Updates();
		Task task = TaskFactory.createDownloadTask(base + "/ranges", folder.newFile("f.bin").getPath(), cancelled);
		((AbstractTask) task).cancel();
		assertFinal(cancelled.await(), NetworkStatus.Cancel, NetworkStatusReason.OK);
	}

	@Test
	public void getsTextAndReportsFailures() throws Exception {
		Updates text = new Updates();
		TaskFactory.createHttpGetTask(base + "/text", text);
		assertFinal(text.await(), NetworkStatus.Success, NetworkStatusReason.OK);
		// The newlines of the body do not appear in the content.
		assertEquals("line oneline two", text.content);
		assertEquals(100, text.code);

		Updates missing = new Updates();
		TaskFactory.createHttpGetTask(base + "/missing", missing);
		assertFinal(missing.await(), NetworkStatus.Fail, NetworkStatusReason.NetError);
		assertTrue(missing.content == null);

		Updates malformed = new Updates();
		// The space in the path leaves the request unsent, so this is reported as a connection
		// error and not as a URL error.
		TaskFactory.createHttpGetTask(base + "/a b", malformed);
		assertFinal(malformed.await(), NetworkStatus.Fail, NetworkStatusReason.ConnectionError);
	}
}
