/*
 * Keeps parameters in insertion order in two maps, one for text and one for files, and renders
 * them three ways. getParamString() and the url-encoded POST body use only the text map.
 * getEntity() switches to multipart as soon as one file exists and then sends both maps.
 * toString() lists both maps without encoding. The same key may sit in both maps at once, because
 * put() writes to only one map while remove() clears both.
 */
package com.telnonix.ants.request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数
 * 
 * <pre>
 * 按放入顺序保存；值一律按文本发送，放入文件后 POST 改为 multipart
 * </pre>
 */
public class AntsParams {

	/**
	 * Charset used for URL encoding, for the form body and for multipart text parts.
	 */
	private static final String ENCODING = "UTF-8";

	private final Map<String, String> texts = new LinkedHashMap<String, String>();

	private final Map<String, FileParam> files = new LinkedHashMap<String, FileParam>();

	public AntsParams() {
	}

	/**
	 * 键值对依次给出：key, value, key, value…
	 */
	public AntsParams(Object... keysAndValues) {
		// Reads the arguments in pairs and drops an unpaired last key. For example, ("a", 1, "b")
		// stores only a=1. Keys go through String.valueOf, so a null key becomes "null".
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
	}

	public AntsParams(Map<String, ? extends Object> map) {
		for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 放入参数，值按 toString() 作为文本；值为 null 时移除该键
	 */
	public void put(String key, Object value) {
		// A null value removes the key from both maps, including any file stored under it.
		if (value == null) {
			remove(key);
		} else {
			// Re-putting an existing key replaces its value but keeps its original position in the
			// order.
			texts.put(key, value.toString());
		}
	}

	/**
	 * 放入上传文件
	 * 
	 * @param contentType
	 *            可为 null，按 application/octet-stream 发送
	 */
	public void put(String key, File file, String contentType) {
		// No existence check is made on the file here. A later put under the same key replaces the
		// earlier file.
		files.put(key, new FileParam(file, contentType));
	}

	public void remove(String key) {
		texts.remove(key);
		files.remove(key);
	}

	/**
	 * GET 使用的参数串 k=v&k=v(UTF-8 URL 编码)
	 */
	public String getParamString() {
		// Files are left out. For example, {q: "x&y", n: "1"} gives "q=x%26y&n=1".
		return URLEncodedUtils.format(nameValuePairs(), ENCODING);
	}

	/**
	 * POST 使用的请求体：有文件时为 multipart，否则为 UTF-8 表单
	 */
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		if (files.isEmpty()) {
			// With no files, the body is an ordinary url-encoded UTF-8 form.
			return new UrlEncodedFormEntity(nameValuePairs(), ENCODING);
		}
		Charset charset = Charset.forName(ENCODING);
		ContentType textType = ContentType.create("text/plain", charset);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Setting the charset on the builder as well applies UTF-8 beyond the text bodies
		// themselves.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(charset);
		for (Map.Entry<String, String> entry : texts.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), textType);
		}
		for (Map.Entry<String, FileParam> entry : files.entrySet()) {
			FileParam fileParam = entry.getValue();
			// A null type falls back to application/octet-stream. A given type is created without
			// a charset.
			ContentType type = fileParam.contentType == null ? ContentType.DEFAULT_BINARY : ContentType.create(fileParam.contentType);
			// The file's own name is sent as the part's filename.
			builder.addBinaryBody(entry.getKey(), fileParam.file, type, fileParam.file.getName());
		}
		return builder.build();
	}

	/**
	 * 参数本身不附带请求头
	 */
	public Header[] getHeaders() {
		// Returns an empty array, never null, so callers can loop over it directly.
		return new Header[0];
	}

	/**
	 * 未编码的 k=v&k=v，文件显示为其路径
	 */
	@Override
	public String toString() {
		// Text entries come first, then files, with nothing encoded. For example,
		// a=1&pic=/tmp/p.jpg.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : texts.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (Map.Entry<String, FileParam> entry : files.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue().file.getPath());
		}
		return sb.toString();
	}

	private List<NameValuePair> nameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : texts.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}

	/**
	 * An immutable pair of a file and its optional content type.
	 */
	private static class FileParam {
		final File file;
		final String contentType;

		FileParam(File file, String contentType) {
			this.file = file;
			this.contentType = contentType;
		}
	}
}
