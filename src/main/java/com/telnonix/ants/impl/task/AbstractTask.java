/*
 * Runs one HTTP request on an AsyncTask and reports it to an AntsResponse as start, progress,
 * success or failure. makeUri runs in the constructor and sets uri and, for GET, uuId, which keys
 * the caches. goodJob answers a memory-cache hit at once on the calling thread and otherwise
 * starts the task. doInBackground then tries the memory and disk caches, then doRequest, converts
 * the result, stores it back when the subclass caches, and sends each outcome through
 * publishProgress so onProgressUpdate calls the response on the UI thread. Subclasses supply
 * adapterHttpResponse and convertData and override the cache hooks, which by default do nothing.
 */
package com.telnonix.ants.impl.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.telnonix.BurroDebug;
import com.telnonix.ants.Ants;
import com.telnonix.ants.AntsException;
import com.telnonix.ants.INetService;
import com.telnonix.ants.ITask;
import com.telnonix.ants.TodoException;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class AbstractTask<T> extends AsyncTask<String, Object, Object> implements ITask {
	/**
	 * Set only by stop(). doRequest checks it before each attempt and after the response, and
	 * dispatchSuccess drops results once it is set.
	 */
	private boolean isStop;
	/** 开始 **/
	public static final int START = 0;
	/** 正在加载 **/
	public static final int LOADING = 1;
	/** 失败 **/
	public static final int FAILURE = 2;
	/** 成功 **/
	public static final int SUCCESS = 4;

	protected AntsRequest antsRequest;
	protected AntsResponse<T> antsResponse;
	protected INetService netService;
	protected URI uri;
	protected String uuId;

	/**
	 * makeUri runs here, before a subclass's own field initialisers, so an override must not rely
	 * on fields the subclass declares.
	 */
	public AbstractTask(AntsRequest antsRequest, AntsResponse<T> antsResponse, INetService netService) {
		super();
		this.antsRequest = antsRequest;
		this.antsResponse = antsResponse;
		this.netService = netService;
		makeUri();
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * Marks the task stopped and cancels it with interruption, then reports a "user stop" failure
	 * at once unless the service itself is stopped.
	 */
	public void stop() {
		isStop = true;
		cancel(true);
		if (antsResponse != null && !netService.isStop())
			antsResponse.onFailure(antsRequest.action, new AntsException("user stop"));
	}

	public String getUuid() {
		return uuId;
	}

	/**
	 * Does nothing when the request, service or uri is missing. uri is null when makeUri met a bad
	 * URL, which it has already reported as a failure.
	 */
	@SuppressLint("NewApi")
	public void goodJob() {
		if (antsRequest == null || netService == null || uri == null)
			return;
		// A memory hit is delivered straight away without starting the task, so onStart is not
		// called for it.
		if (isNeedReadCache()) {
			Object entity = checkEntityFromCache();
			if (entity != null) {
				dispatchSuccess(entity);
				return;
			}
		}
		// executeOnExecutor needs API 11 (Honeycomb). On older devices, or when the service has no
		// executor, the default AsyncTask execution is used.
		if (netService.getExecutor() != null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(netService.getExecutor(), uuId);
		else
			execute(uuId);
	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			if (BurroDebug.dataEable()) {
				BurroDebug.dataf("[%s]:%s Uuid:%s", antsRequest.type.name(), uri.toString(), uuId);
			}
			if (antsRequest.type != RequestType.Get) {
				if (antsRequest.params != null && BurroDebug.dataEable()) {
					BurroDebug.dataf("[Params]:%s", antsRequest.params.toString());
				}
			}
			
			// START goes first, so onStart comes before any success or failure callback.
			publishProgress(START);
			Object out = null;
			if (isNeedReadCache()) {
				out = checkEntityFromCache();
				if (out == null) {
					// A disk hit still needs convertData, and is then put in memory so the next
					// load skips the disk.
					Object diskData = checkDataFromDiskCache();
					if (diskData != null) {
						out = convertData(diskData);
						if (out != null && isNeedCacheData()) {
							if (BurroDebug.dataEable()) {
								BurroDebug.dataf("[Get]:%s fromDisk", uuId);
							}
							dataToCache(out);
						}
					}
				} else {
					if (BurroDebug.dataEable()) {
						BurroDebug.dataf("[Get]:%s fromCache", uuId);
					}
				}
			}
			if (out != null) {
				publishProgress(SUCCESS, out);
			} else {
				// Only reached when no cache answered. A null from doRequest, for example when
				// there is no HTTP client, leaves out null.
				Object fetched = doRequest();
				if (fetched != null) {
					out = convertData(fetched);
				}
				// Runs even when out or fetched is null, so dataToCache and dataToDiskCache must
				// ignore null.
				if (isNeedCacheData()) {
					dataToCache(out);
					dataToDiskCache(fetched);
				}
				if (out != null)
					publishProgress(SUCCESS, out);
				else {
					// A null result, such as a non-200 answer that the subclass turned into null,
					// is reported as a failure.
					publishProgress(FAILURE, new AntsException("Maybe empty Request."));
				}
			}

		} catch (Exception e) {
			// Any exception, including one that doRequest gives up on, becomes a FAILURE step
			// carrying that exception.
			publishProgress(FAILURE, e);
		}
		// Results are delivered only through progress steps, so the task's own result is always
		// null.
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// values[0] is the step code. LOADING carries the total and loaded byte counts in
		// values[1] and values[2], and SUCCESS and FAILURE carry the payload in values[1]. Parsing
		// through String.valueOf accepts any boxed number, e.g. a Long 1024 becomes 1024.
		int step = Integer.valueOf(String.valueOf(values[0]));
		switch (step) {
		case START:
			if (antsResponse != null) {
				antsResponse.onStart(antsRequest.action);
			}
			break;
		case LOADING:
			if (antsResponse != null) {
				antsResponse.onLoading(Long.valueOf(String.valueOf(values[1])),
						Long.valueOf(String.valueOf(values[2])));
			}
			break;
		case SUCCESS:
			dispatchSuccess(values[1]);
			break;
		case FAILURE:

			if (values[1] instanceof TodoException) {
				TodoException e = (TodoException) values[1];
				Ants.dispatchTodo(e.getMessage());
			}
			if (antsResponse != null && !netService.isStop()) {
				antsResponse.onFailure(antsRequest.action, (Throwable) values[1]);
			}
			break;
		default:
			break;
		}
		super.onProgressUpdate(values);
	}

	@SuppressWarnings("unchecked")
	protected void dispatchSuccess(Object value) {
		// Because of erasure the cast checks nothing here. An exception thrown inside onSuccess,
		// including a failed cast where the value is not a T, is passed to onFailure instead.
		if (antsResponse != null && !isStop() && !netService.isStop())
			try {
				antsResponse.onSuccess(antsRequest.action, (T) value);
			} catch (Exception e) {
				antsResponse.onFailure(antsRequest.action, e);
			}
	}

	/**
	 * The default hooks cache nothing and always miss, so a task that keeps them always goes to
	 * the network.
	 */
	protected boolean isNeedCacheData() {
		return false;
	}

	protected boolean isNeedReadCache() {
		return false;
	}

	protected Object checkEntityFromCache() {
		return null;
	}

	protected Object checkDataFromDiskCache() {
		return null;
	}

	protected void dataToCache(Object data) {

	}

	protected void dataToDiskCache(Object data) {

	}

	protected abstract Object adapterHttpResponse(HttpResponse response) throws IOException;

	/**
	 * GET sends uri alone, and POST adds the params entity as its body. The request's headers go
	 * on either, and other request types give null.
	 */
	protected HttpUriRequest makeHttpRequest() throws UnsupportedEncodingException {
		HttpUriRequest request = null;
		switch (antsRequest.type) {
		case Get:
			request = new HttpGet(uri);
			break;
		case Post:
			HttpPost post = new HttpPost(uri);
			post.setEntity(antsRequest.params.getEntity());
			request = post;
			break;
		}
		if (request != null)
			request.setHeaders(antsRequest.getHeaders());
		return request;
	}

	protected void configHttpContex() {
		antsRequest.getHttpContext().setAttribute("d", "");
	}

	protected void makeUri() {
		String urlString = antsRequest.getUrlString();
		if (urlString != null) {
			String pre = urlString.startsWith("http") ? urlString : netService.getHost() + urlString;
			if (antsRequest.type == RequestType.Get) {
				uuId = pre;
			}

			try {
				uri = new URI(pre);
			} catch (URISyntaxException e) {
				// A bad URL is reported through onFailure right away and leaves uri null, so
				// goodJob will not run the task.
				if (antsResponse != null) {
					antsResponse.onFailure(antsRequest.action, e);
				}
			}

		}

	}

	protected abstract Object convertData(Object disData);

	/**
	 * Returns null without trying when the service has no HTTP client.
	 */
	protected Object doRequest() throws Exception {
		AbstractHttpClient client = netService.getHttpClient();
		if (client != null) {
			Object entity = null;
			IOException ioException = null;
			boolean retry = true;
			HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
			// execCount starts at 1 and counts attempts for the retry handler. Each attempt
			// rebuilds the request.
			for (int execCount = 1; retry; execCount++) {
				// A stop noticed before an attempt ends the loop with null.
				if (isStop() || netService.isStop()) {
					return null;
				}
				try {
					HttpUriRequest httpUriRequest = makeHttpRequest();
					HttpResponse response = client.execute(httpUriRequest, antsRequest.getHttpContext());
					if (!isStop()&&!netService.isStop()) {
						entity = adapterHttpResponse(response);
						
					} else {
						// If the task was stopped during the call, the body is only consumed and
						// null is returned.
						response.getEntity().consumeContent();
					}
					return entity;
				} catch (UnknownHostException e) {
					// Unknown hosts and AntsException end the loop at once without a retry.
					throw e;
				} catch (AntsException e) {
					throw e;
				} catch (IOException ex) {
					ioException = ex;
					if (retryHandler != null && retryHandler.retryRequest(ex, execCount, antsRequest.getHttpContext())) {
						retry = true;
					} else
						retry = false;
				} catch (NullPointerException e) {
					e.printStackTrace();

					// NPEs and checked non-IO exceptions are wrapped as IOException and offered to
					// the retry handler like real IO failures. Other runtime exceptions are
					// rethrown.
					ioException = new IOException("NPE in HttpClient" + e.getMessage());
					if (retryHandler != null && retryHandler.retryRequest(ioException, execCount, antsRequest.getHttpContext())) {
						retry = true;
					} else
						retry = false;
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					ioException = new IOException("Exception" + e.getMessage());
					if (retryHandler != null && retryHandler.retryRequest(ioException, execCount, antsRequest.getHttpContext())) {
						retry = true;
					} else
						retry = false;
				}

			}
			// Retries are exhausted here, and the last failure is thrown.
			if (ioException != null) {
				throw ioException;

			} else {
				throw new IOException("未知网络错误");
			}

		}
		return null;
	}
}
