/*
 * Lets the HTTP client resend a failed request only for a dropped socket or a missing response,
 * and only while the attempt count stays within maxRetries.
 */
package com.telnonix.ants.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 重试策略
 * 
 * <pre>
 * 连接断开或服务器未响应时重试，最多 maxRetries 次；
 * 请求被中断(含超时)或 SSL 握手失败时不重试
 * </pre>
 */
public class AntsRetryHandler implements HttpRequestRetryHandler {

	private final int maxRetries;

	public AntsRetryHandler(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount includes the failed attempt. With maxRetries 3, failures on attempts 1 to
		// 3 may be retried, and the failure on attempt 4 stops.
		if (executionCount > maxRetries) {
			return false;
		}
		// Timeouts are InterruptedIOException subclasses, so they are never retried.
		if (exception instanceof InterruptedIOException || exception instanceof SSLException) {
			return false;
		}
		return exception instanceof NoHttpResponseException || exception instanceof SocketException;
	}
}
