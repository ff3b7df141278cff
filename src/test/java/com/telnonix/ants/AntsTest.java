/*
 * Tests the Ants networking library against a local HttpServer. handle gives each path a fixed
 * reply and counts every request, so the tests can tell a fresh reply from a cached one. setUp
 * starts the server on a free port and points Ants at it; tearDown stops it and puts the static
 * flags back. Each call goes through run, which hands a Got recorder to the call and waits for
 * success or failure. The latches and slowOrder let tests hold a request open or stagger several
 * loads of one image.
 */
package com.telnonix.ants;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnonix.ants.impl.AntsHttp;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.AntsResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.stub.host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The Ants library as a caller uses it, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AntsTest {

	/**
	 * Empty INetService.Damon passed to every Ants factory in these tests.
	 */
	static class D implements INetService.Damon {
	}

	/**
	 * Records one call's callbacks. done is volatile and written last in onSuccess and onFailure,
	 * so once the waiting thread sees it, value or error is visible too.
	 */
	static class Got<T> implements AntsResponse<T> {
		volatile boolean done;
		T value;
		Throwable error;
		List<String> loading = new ArrayList<String>();

		public boolean isProgress() { return true; }
		public void onStart(String action) { }
		public void onSuccess(String action, T t) { value = t; done = true; }
		/**
		 * Progress is kept as "current/total" strings, for example "1200/5000".
		 */
		public void onLoading(long total, long current) { loading.add(current + "/" + total); }
		public void onFailure(String action, Throwable cause) { error = cause; done = true; }
	}

	static class Rec extends Got<Record> {
	}

	static class Fil extends Got<File> {
	}

	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABQAAAAKCAYAAAC0VX7mAAAAF0lEQVR42mMwTjvzn5qYYdTAUQOHo4EAgR/eMB0GFFoAAAAASUVORK5CYII=");
	/**
	 * Filled with i % 251, so the bytes repeat only every 251 positions and a resume at the wrong
	 * offset shows up in the comparison; byte 1200 holds 196.
	 */
	final byte[] file = new byte[5000];
	final AtomicInteger hits = new AtomicInteger();
	volatile Headers seen;
	/**
	 * waiting opens when /T/wait arrives and release lets it reply; slowLoads holds each /slow.png
	 * request until all three have arrived.
	 */
	final CountDownLatch waiting = new CountDownLatch(1), release = new CountDownLatch(1), slowLoads = new CountDownLatch(3);
	final AtomicInteger slowOrder = new AtomicInteger();
	HttpServer server;
	String host;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < file.length; i++) file[i] = (byte) (i % 251);
		// Port 0 lets the system pick a free port; host is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		// Data paths such as "/echo" are served under /T, and the image and download paths at the
		// bare host, which matches the paths handled below.
		Ants.init(app, host + "/T", host);
		// These flags are static, so tearDown puts them back for other tests.
		Ants.isConnect = true;
		Ants.onlyLoadBitmapInWifi = false;
	}

	@After
	public void tearDown() {
		// Frees any /T/wait handler still blocked before the server stops.
		release.countDown();
		server.stop(0);
		Ants.isConnect = false;
		Ants.onlyLoadBitmapInWifi = true;
	}

	void handle(HttpExchange ex) throws IOException {
		// Echo returns this count, so a cached answer repeats an earlier n while a new request
		// gets a higher one.
		int n = hits.incrementAndGet();
		seen = ex.getRequestHeaders();
		// The body is read in full so echo can return it, for example the form or multipart text.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String range = seen.getFirst("Range");
		Headers out = ex.getResponseHeaders();
		out.add("Content-Type", "application/json;charset=UTF-8");
		int code = 200;
		byte[] b = new byte[0];
		switch (ex.getRequestURI().getPath()) {
		case "/T/echo":
			Record r = new Record();
			r.put("n", n);
			r.put("q", ex.getRequestURI().getRawQuery());
			r.put("body", body);
			r.put("type", seen.getFirst("Content-Type"));
			r.put("cookie", seen.getFirst("Cookie"));
			b = Json.toJson(r).getBytes(StandardCharsets.UTF_8);
			break;
		case "/T/wait":
			waiting.countDown();
			try {
				// Waits at most 20 seconds, so a test that never releases still ends.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			break;
		case "/T/login":
			// Sets the session cookie that keepsSessionCookieAndInflatesGzip expects to be sent
			// back.
			out.add("Set-Cookie", "JSESSIONID=s1; Path=/");
			break;
		case "/T/gz":
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write("{\"msg\":\"压缩\"}".getBytes(StandardCharsets.UTF_8));
			}
			out.add("Content-Encoding", "gzip");
			b = zipped.toByteArray();
			break;
		case "/T/old":
			code = 302;
			out.add("Location", host + "/T/nosession");
			break;
		case "/a.png":
			b = PNG;
			break;
		case "/slow.png":
			// Three loads of one address: each gets the first half in turn, 300 ms apart, and the
			// rest 900 ms later, so every copy overlaps the others.
			int k = slowOrder.getAndIncrement();
			slowLoads.countDown();
			try {
				slowLoads.await(5, TimeUnit.SECONDS);
				// Request k sends its first 40 bytes after k × 300 ms and the rest 900 ms later.
				Thread.sleep(k * 300);
				ex.sendResponseHeaders(200, PNG.length);
				ex.getResponseBody().write(PNG, 0, 40);
				ex.getResponseBody().flush();
				Thread.sleep(900);
				ex.getResponseBody().write(PNG, 40, PNG.length - 40);
			} catch (InterruptedException e) {
			}
			ex.close();
			return;
		case "/f.bin":
			// Strips all non-digits, so "bytes=1200-" gives 1200; with no Range header it starts
			// at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// Past the end, 416 with no body; with a Range, 206 and the tail; without one, 200 and
			// the whole file.
			code = from >= file.length ? 416 : range == null ? 200 : 206;
			b = from >= file.length ? b : Arrays.copyOfRange(file, from, file.length);
			break;
		case "/g.bin":
			// Always the whole file with 200, ignoring any Range.
			b = file;
			break;
		default:
			code = 404;
		}
		// A length of −1 tells HttpServer there is no body.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/**
	 * Starts the call with the recorder, then blocks in AppHost.waitFor until it reports done.
	 */
	static <G extends Got<?>> G run(G got, Consumer<G> call) {
		call.accept(got);
		AppHost.waitFor(() -> got.done);
		return got;
	}

	Record get(IData data, String path) {
		return run(new Rec(), r -> data.get(path, r)).value;
	}

	/** Parameters: ordered UTF-8 query for GET, template paths, a UTF-8 form, and multipart once a file is put. */
	@Test
	public void encodesParameters() throws IOException {
		IData data = Ants.data(new D());
		AntsParams params = new AntsParams("n", 1, "s", "中 文&x");
		params.put("t", new StringBuilder("cs"));
		// Parameters keep their insertion order, a space becomes '+', '&' becomes %26, and the
		// StringBuilder is sent as its text.
		assertEquals("n=1&s=%E4%B8%AD+%E6%96%87%26x&t=cs", run(new Rec(), r -> data.get("/echo", params, r)).value.getString("q"));
		// The %d and %s in the path are filled from the trailing arguments.
		assertEquals("id=42&k=a", run(new Rec(), r -> data.get("/echo?id=%d&k=%s", r, 42, "a")).value.getString("q"));

		Record form = run(new Rec(), r -> data.post("/echo", new AntsParams("name", "张三"), r)).value;
		assertEquals("name=%E5%BC%A0%E4%B8%89", form.getString("body"));
		assertTrue(form.getString("type").startsWith("application/x-www-form-urlencoded"));

		File up = new File(app.getCacheDir(), "up.txt");
		Files.write(up.toPath(), "FILEDATA".getBytes());
		AntsParams multi = new AntsParams("content", "内容");
		// Putting a file switches the post to multipart; the part is named by the key and keeps
		// the file's name.
		multi.put("photo@0", up, null);
		Record sent = run(new Rec(), r -> data.post("/echo", multi, r)).value;
		assertTrue(sent.getString("type").startsWith("multipart/form-data"));
		String body = sent.getString("body");
		assertTrue(body, body.contains("name=\"content\"") && body.contains("内容"));
		assertTrue(body, body.contains("name=\"photo@0\"; filename=\"up.txt\"") && body.contains("FILEDATA"));
	}

	/** Cache: memory until expiry, refresh refetches, the disk copy serves a new init, stale data is served offline; memory works without a disk cache. */
	@Test
	public void cachesWithExpiryAndServesStaleOffline() {
		IData a = Ants.data(new D());
		// Trace: a fetches k=1 as n 1, then gets 1 from cache; refresh fetches 2. b has no cache
		// time, so k=2 is fetched as 3 and again as 4.
		a.configCommonCacheTime(60000);
		assertEquals(1, get(a, "/echo?k=1").getInt("n"));
		assertEquals(1, get(a, "/echo?k=1").getInt("n"));
		assertEquals(2, run(new Rec(), r -> a.refresh("/echo?k=1", null, r)).value.getInt("n"));
		IData b = Ants.data(new D());
		assertEquals(3, get(b, "/echo?k=2").getInt("n"));
		assertEquals(4, get(b, "/echo?k=2").getInt("n"));

		Ants.isConnect = false;
		// Offline, b gets its stale 4; after a new init the disk copy still gives 4.
		assertEquals(4, get(b, "/echo?k=2").getInt("n"));
		Ants.init(app, host + "/T", host);
		assertEquals(4, get(Ants.data(new D()), "/echo?k=2").getInt("n"));
		Ants.isConnect = true;
		// Back online, k=1, cached under a's 60-second time, still gives 2, while k=2 is fetched
		// again as 5.
		assertEquals(2, get(Ants.data(new D()), "/echo?k=1").getInt("n"));
		assertEquals(5, get(Ants.data(new D()), "/echo?k=2").getInt("n"));
		AntsHttp memoryOnly = Ants.data(new D());
		memoryOnly.setDiskCache(null);
		// With the disk cache set to null, a request still goes out, as n 6.
		assertEquals(6, get(memoryOnly, "/echo?k=3").getInt("n"));
	}

	/** Client: the JSESSIONID cookie is kept and sent; gzip is asked for and inflated; a slow answer holds up no other request. */
	@Test
	public void keepsSessionCookieAndInflatesGzip() throws InterruptedException {
		IData data = Ants.data(new D());
		Rec slow = new Rec();
		// This request stays open in /T/wait; the /gz reply below arriving first shows it blocks
		// nothing.
		data.get("/wait", slow);
		waiting.await(5, TimeUnit.SECONDS);
		assertEquals("压缩", get(data, "/gz").getString("msg"));
		release.countDown();
		AppHost.waitFor(() -> slow.done);
		run(new Rec(), r -> data.post("/login", new AntsParams(), r));
		// The cookie set by /login is sent with the next request.
		assertEquals("JSESSIONID=s1", get(data, "/echo").getString("cookie"));
		assertEquals("压缩", get(data, "/gz").getString("msg"));
		// seen holds the headers of the latest request, the second /gz.
		assertEquals("gzip", seen.getFirst("Accept-Encoding"));
	}

	/** Status: 302 fails with TodoException and broadcasts the todo with its Location; 404 fails with AlertException. */
	@Test
	public void redirectBroadcastsTodoAndNotFoundAlerts() {
		List<String> todos = Collections.synchronizedList(new ArrayList<String>());
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				todos.add(intent.getStringExtra(Ants.ANTS_TODO_TASK));
			}
		}, new IntentFilter(Ants.ANTS_TODO_ACTION));
		IData data = Ants.data(new D());
		assertTrue(run(new Rec(), r -> data.get("/old", r)).error instanceof TodoException);
		AppHost.waitFor(() -> !todos.isEmpty());
		// The broadcast task is the Location of the 302.
		assertEquals(Arrays.asList(host + "/T/nosession"), todos);
		assertTrue(run(new Rec(), r -> data.get("/none", r)).error instanceof AlertException);
	}

	/** Bitmaps: default image at once, then the bitmap; a memory hit shows at once, the disk file serves a new init. */
	@Test
	public void showsDefaultImageThenCachedBitmap() {
		IBitmap bitmaps = Ants.bitmap(new D());
		ImageView first = new ImageView(app);
		bitmaps.display(first, "/a.png", android.R.color.white);
		// The default image is set before the call returns, and the bitmap only later.
		assertTrue(first.getDrawable() instanceof ColorDrawable);
		AppHost.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(20, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		// One request so far, the one for /a.png.
		assertEquals(1, hits.get());

		ImageView second = new ImageView(app);
		bitmaps.display(second, "/a.png", android.R.color.white);
		// Served from memory: the bitmap is there at once.
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
		Ants.init(app, host + "/T", host);
		ImageView third = new ImageView(app);
		Ants.bitmap(new D()).display(third, "/a.png");
		AppHost.waitFor(() -> third.getDrawable() instanceof BitmapDrawable);
		// Still one request: after the new init the bitmap came from disk.
		assertEquals(1, hits.get());
	}

	/** Bitmaps: several views that load one address at the same time each show the whole image. */
	@Test
	public void showsOneAddressInViewsLoadingAtOnce() {
		IBitmap bitmaps = Ants.bitmap(new D());
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			views.add(new ImageView(app));
			bitmaps.display(views.get(i), "/slow.png", android.R.color.white);
		}
		// Each view must end up with the whole image, though the three downloads overlap.
		AppHost.waitFor(() -> views.stream().allMatch(v -> v.getDrawable() instanceof BitmapDrawable));
		for (ImageView view : views)
			assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	/** Download: a partial file is resumed with Range from its length; a finished one is answered 416; a whole body replaces it. */
	@Test
	public void resumesDownloadWithRange() throws IOException {
		File dest = new File(app.getCacheDir(), "f.bin");
		Files.write(dest.toPath(), Arrays.copyOf(file, 1200));
		// The file already holds the first 1200 bytes, so the download should ask only for the
		// rest.
		Fil got = run(new Fil(), r -> Ants.downLoad(new D()).download("/f.bin", dest, true, r));
		assertNull(got.error);
		assertEquals("bytes=1200-", seen.getFirst("Range"));
		assertArrayEquals(file, Files.readAllBytes(dest.toPath()));
		// Progress starts at the existing length and ends at the full size.
		assertEquals("1200/5000", got.loading.get(0));
		assertEquals("5000/5000", got.loading.get(got.loading.size() - 1));
		// A second download of the now complete file asks from byte 5000 and fails with the 416.
		assertTrue(run(new Fil(), r -> Ants.downLoad(new D()).download("/f.bin", dest, true, r)).error.getMessage().contains("416"));
		Files.write(dest.toPath(), Arrays.copyOf(file, 1200));
		// A 200 body replaces the partial file; the file is not the 1200 bytes followed by a full
		// copy.
		assertNull(run(new Fil(), r -> Ants.downLoad(new D()).download("/g.bin", dest, true, r)).error);
		assertArrayEquals(file, Files.readAllBytes(dest.toPath()));
	}
}
