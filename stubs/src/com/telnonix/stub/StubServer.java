/*
 * Stand-in for the shop's backend server ("Tshirtmis"), which cannot be had here: a plain HTTP
 * server on 127.0.0.1. Data calls go under /Tshirtmis (answered by Shop), images and files under /.
 * Start it by hand with: java com.telnonix.stub.StubServer PORT [SEED_FILE]
 */
package com.telnonix.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Serves every request through one handler on the loopback address, run on daemon threads. Paths
 * under /Tshirtmis/ are parsed into a Req from the query string, a urlencoded or multipart body
 * and the JSESSIONID cookie, then passed to Shop.call; all other paths are looked up with
 * Shop.blob and then under a files folder beside the seed file. A Shop.NoSession exception becomes
 * a 302 to /Tshirtmis/nosession and a null answer a 404. Any other answer is sent as compact JSON,
 * gzipped when Accept-Encoding names gzip, with a Set-Cookie header when Req.setCookie was filled
 * during the call. File answers honour one Range of the form bytes=start-end and give 416 when
 * start lies past the end; any RuntimeException becomes a 500 carrying its text, and the exchange
 * is closed whatever happens.
 */
public class StubServer implements HttpHandler {

	/** One request: its path below /Tshirtmis, parameters, uploaded files and session. */
	public static class Req {
		String path;
		String sessionId;
		String setCookie;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Blob> files = new HashMap<String, Blob>();

		String p(String key) {
			return params.get(key);
		}
	}

	/** Bytes served under / (a seed placeholder or an upload) and their content type. */
	public static class Blob {
		final String type;
		final String name;
		final byte[] bytes;

		Blob(String type, String name, byte[] bytes) {
			this.type = type;
			this.name = name;
			this.bytes = bytes;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Shop shop;
	private final File files;

	/** Seed read from the system property stub.seed, else stubs/seed.json below the working dir. */
	public static StubServer start(int port) {
		return start(port, new File(System.getProperty("stub.seed", "stubs/seed.json")));
	}

	public static StubServer start(int port, File seed) {
		try {
			return new StubServer(port, seed);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubServer(int port, File seed) throws IOException {
		shop = new Shop(seed);
		files = new File(seed.getAbsoluteFile().getParentFile(), "files");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println("Stub of the shop's backend: http://127.0.0.1:" + s.port() + "/Tshirtmis (images under http://127.0.0.1:" + s.port() + ")");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/Tshirtmis/"))
				data(ex, path.substring("/Tshirtmis".length()));
			else
				file(ex, path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), false);
		} finally {
			ex.close();
		}
	}

	private void data(HttpExchange ex, String path) throws IOException {
		Req q = new Req();
		q.path = path;
		form(q, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(q, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		else if (body.length > 0)
			form(q, new String(body, StandardCharsets.ISO_8859_1));
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";"))
				if (c.trim().startsWith("JSESSIONID="))
					q.sessionId = c.trim().substring(11);
		Object answer;
		try {
			answer = shop.call(q);
		} catch (Shop.NoSession e) {
			String host = ex.getRequestHeaders().getFirst("Host");
			ex.getResponseHeaders().set("Location", "http://" + host + "/Tshirtmis/nosession");
			ex.sendResponseHeaders(302, -1);
			return;
		}
		if (answer == null) {
			send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8), false);
			return;
		}
		if (q.setCookie != null)
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.setCookie + "; Path=/Tshirtmis; HttpOnly");
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		byte[] json = Json.toJson(answer, JsonFormat.compact()).getBytes(StandardCharsets.UTF_8);
		send(ex, 200, "application/json;charset=UTF-8", json, accept != null && accept.contains("gzip"));
	}

	/** Images and uploads from memory, other files from stubs/files; HTTP Range honoured. */
	private void file(HttpExchange ex, String path) throws IOException {
		Blob blob = shop.blob(path);
		if (blob == null && path.startsWith("/files/") && !path.contains("..")) {
			File f = new File(files, path.substring(7));
			if (f.isFile())
				blob = new Blob(URLConnection.guessContentTypeFromName(f.getName()), f.getName(), Files.readAllBytes(f.toPath()));
		}
		if (blob == null) {
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8), false);
			return;
		}
		String type = blob.type != null ? blob.type : "application/octet-stream";
		byte[] all = blob.bytes;
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, all, false);
			return;
		}
		String[] se = range.substring(6).split("-", -1);
		int start = Integer.parseInt(se[0].trim());
		int end = se[1].trim().isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1].trim()), all.length - 1);
		if (start >= all.length || start > end) {
			h.set("Content-Range", "bytes */" + all.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		h.set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
		send(ex, 206, type, Arrays.copyOfRange(all, start, end + 1), false);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bo);
			gz.write(bytes);
			gz.close();
			bytes = bo.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	private static void form(Req q, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			q.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become parameters (UTF-8), parts with a filename become files. */
	private static void multipart(Req q, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), filename = attr(head, "filename"), type = null;
			for (String line : head.split("\r\n"))
				if (line.toLowerCase().startsWith("content-type:"))
					type = line.substring(13).trim();
			if (filename != null)
				q.files.put(name, new Blob(type, filename, content));
			else
				q.params.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	/** A PNG of one solid shape (rect or circle) in colour RRGGBB on a transparent ground. */
	static byte[] png(int w, int h, String rgb, boolean circle) {
		try {
			int c = Integer.parseInt(rgb, 16);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					double dx = x - (w - 1) / 2.0, dy = y - (h - 1) / 2.0;
					boolean in = !circle || dx * dx / (w * w / 4.0) + dy * dy / (h * h / 4.0) <= 1;
					raw.write(c >> 16);
					raw.write(c >> 8 & 255);
					raw.write(c & 255);
					raw.write(in ? 255 : 0);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream dz = new DeflaterOutputStream(z);
			dz.write(raw.toByteArray());
			dz.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 6, 0, 0, 0 };
			put32(ihdr, 0, w);
			put32(ihdr, 4, h);
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] n = new byte[4];
		put32(n, 0, data.length);
		out.write(n);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		put32(n, 0, (int) crc.getValue());
		out.write(n);
	}

	private static void put32(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
