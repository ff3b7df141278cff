/*
 * Builds the parts that Ants.init puts together: a pooled HTTP client, fixed thread pools, and
 * memory and disk caches. It can be subclassed to swap any part. The HTTP client carries
 * interceptors that share the cookieStore with this instance. Outgoing requests get gzip
 * Accept-Encoding, the static extra headers and the stored cookie. Incoming responses persist a
 * Set-Cookie value and unwrap gzip bodies. The static tuning fields are read when newHttpClient
 * runs, so they must be changed before Ants.init to take effect.
 */
package com.telnonix.ants;

import android.content.Context;

import com.telnonix.ants.cache.Cache;
import com.telnonix.ants.cache.impl.DBCacheImpl;
import com.telnonix.ants.cache.impl.FileCache;
import com.telnonix.ants.cache.impl.ImageCacheImpl;
import com.telnonix.ants.cache.impl.ItemCacheImpl;
import com.telnonix.ants.http.AntsInflatingEntity;
import com.telnonix.ants.http.AntsRetryHandler;
import com.telnonix.ants.http.CookieStore;
import com.telnonix.app.util.AppUtils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * 生成组件，可根据实际需要进行重写
 */

public class AntsClient {

	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	/**
	 * When non-null, every header in this array is added to every request after the
	 * Accept-Encoding default.
	 */
	public static Header[] headers;
	/**
	 * 10,000 ms is used three times: waiting for a pooled connection, connecting, and reading from
	 * the socket.
	 */
	public static int timeout = 10 * 1000;
	/**
	 * Applied both per route and in total, so requests to a single host can take all 10
	 * connections.
	 */
	public static int maxConnections = 10;
	public static int socketBuffer = 8192;
	public static int maxRetries = 3;

	/**
	 * Static, so its counter runs across every pool made by any AntsClient; data and bitmap
	 * threads share one numbering ("AntsHttp #1", "#2", …) and run one priority step below normal.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AntsHttp #" + mCount.getAndIncrement());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			thread.interrupt();
			return thread;
		}
	};

	/**
	 * Read by the request interceptor and written by the response interceptor, so one store
	 * carries cookies across all requests of this client.
	 */
	CookieStore cookieStore = null;
	Context context;

	public AntsClient(Context context) {
		this.context = context;
		cookieStore = new CookieStore(context);
	}

	/**
	 * 初始化Http网络库 这个需要在使用前进行设置
	 * 
	 * @return
	 */
	protected AbstractHttpClient newHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParams, timeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnections));
		ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, socketBuffer);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// If setting up the SSL factory throws, only the http scheme is registered and https URLs
		// cannot be routed.
		try {
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// An https URL with no explicit port connects to 443.
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		} catch (Exception e) {
			// https 注册失败时忽略，仅支持 http
		}
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		AbstractHttpClient abstractHttpClient = new DefaultHttpClient(cm, httpParams);
		abstractHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {

				// A caller that sets its own Accept-Encoding keeps it; gzip is only a default.
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
				// 请求头固定设置
				if (headers != null) {
					for (Header header : headers) {
						request.addHeader(header);
					}
				}
				if (cookieStore.cookies() != null) {
					request.addHeader("cookie", cookieStore.cookies());
				}
			}
		});

		abstractHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response, final HttpContext context) {
				// Only the first Set-Cookie header is saved; any later ones in the same response
				// are ignored.
				Header[] cookies = response.getHeaders("Set-Cookie");
				if (cookies != null && cookies.length > 0) {
					Header cookie = cookies[0];
					cookieStore.save(AntsClient.this.context, cookie.getValue());
				}
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					// The entity is wrapped in AntsInflatingEntity once, when any encoding element
					// names gzip (case-insensitively); the break stops a second wrap if gzip is
					// listed twice.
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
							response.setEntity(new AntsInflatingEntity(response.getEntity()));
							break;
						}
					}
				}
			}
		});

		abstractHttpClient.setHttpRequestRetryHandler(new AntsRetryHandler(maxRetries));

		// Returning false means redirects are never followed; a 3xx response reaches the caller as
		// it is.
		abstractHttpClient.setRedirectHandler(new DefaultRedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				// 默认实现是 return true,取消
				return false;
			}

		});
		return abstractHttpClient;

	}

	/**
	 * 执行者
	 * 
	 * @param threadCount
	 *            线程池的线程数量
	 * @return
	 */
	public Executor newExecutor(int threadCount) {
		// Executors.newFixedThreadPool keeps threadCount threads and queues further tasks without
		// limit; a count of zero or less throws IllegalArgumentException.
		return Executors.newFixedThreadPool(threadCount, sThreadFactory);
	}

	/**
	 * 数据内存缓存
	 * 
	 * @return
	 */
	public Cache<String, Object> newDataCache() {
		return new ItemCacheImpl<String, Object>();
	}

	public Cache<String, Object> newDataDiskCache() {
		return new DBCacheImpl(context);
	}

	/**
	 * 图片缓存目录
	 * 
	 * @return
	 */
	public File imageCacheBase() {
		// getExternalCacheDir can return null; File(null, "image") then yields the relative path
		// "image".
		return new File(context.getExternalCacheDir(), "image");
	}

	/**
	 * 图片内存缓存
	 * 
	 * @return
	 */
	public Cache<String, Object> newBitmapCache() {
		// Integer math: a memory class of 64 gives 64 / 8 = 8, then 8 * 1024 * 1024 = 8,388,608. A
		// class of 36 gives 4, not 4.5.
		return new ImageCacheImpl(AppUtils.getMemoryClass(context) / 8 * 1024 * 1024);
	}

	/**
	 * 图片硬盘缓存
	 * 
	 * @return
	 */
	public Cache<String, Object> newBitmapDiskCache() {
		// The size passed is 50 * 1024 * 1024 = 52,428,800, under the same directory that
		// imageCacheBase returns.
		return new FileCache(imageCacheBase(), 50 * 1024 * 1024);
	}
}
