/*
 * Wraps an HTTP entity whose body is gzip-compressed so that readers get the inflated bytes.
 */
package com.telnonix.ants.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * gzip 响应解压
 * 
 * <pre>
 * 读取内容时解压，解压后的长度未知
 * </pre>
 */
public class AntsInflatingEntity extends HttpEntityWrapper {

	public AntsInflatingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
		// -1 means the length is unknown, because the inflated size differs from the wrapped
		// entity's compressed length.
		return -1;
	}
}
