/*
 * Saves a response body into the request's destination file and returns that File unchanged
 * through convertData. With resume on, an existing non-empty file makes the request ask only for
 * the remaining bytes, and a 206 answer is appended to it. Progress is published as LOADING steps
 * with the total and loaded byte counts.
 */
package com.telnonix.ants.impl.task;

import com.telnonix.ants.AntsException;
import com.telnonix.ants.IDownLoader.FileRequest;
import com.telnonix.ants.INetService;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

public class DownLoadTask<T> extends AbstractTask<T> {
	@Override
	protected HttpUriRequest makeHttpRequest() throws UnsupportedEncodingException {
		HttpUriRequest request = super.makeHttpRequest();
		if (request != null) {
			FileRequest dRequest = (FileRequest) antsRequest;
			if (dRequest.isResume && dRequest.dest != null && dRequest.dest.exists()) {

				// An existing 5000-byte file sends "bytes=5000-". An empty or missing file gets no
				// header and the whole body.
				long downLength = dRequest.dest.length();
				if (downLength > 0) {
					request.setHeader("RANGE", "bytes=" + downLength + "-");
				}
			}
		}
		return request;
	}

	public DownLoadTask(AntsRequest antsRequest, AntsResponse<T> antsResponse, INetService netService) {
		super(antsRequest, antsResponse, netService);
	}

	@Override
	protected Object convertData(Object disData) {
		return disData;
	}

	@Override
	protected Object adapterHttpResponse(HttpResponse response) throws IOException {
		int statusCode = response.getStatusLine().getStatusCode();
		FileRequest downRequest = (FileRequest) antsRequest;
		// Any status below 300 counts as success. dest must be set, and it is created when
		// missing.
		if (statusCode < 300) {
			File dest = downRequest.dest;
			if (!dest.exists()) {
				dest.createNewFile();
			}

			// If the task was stopped before reading, the existing file is returned without
			// touching the body.
			if (!isStop()) {
				long downLength = 0;
				FileOutputStream fos;
				// Only a 206 answer continues the file; a server that ignores the range sends the
				// whole body with 200, which replaces it.
				if (downRequest.isResume && statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					downLength = dest.length();
					fos = new FileOutputStream(dest, true);
				} else {
					fos = new FileOutputStream(dest);
				}
				InputStream inputStream = response.getEntity().getContent();
				// The total includes the bytes already on disk: 5000 held plus 3000 remaining
				// gives 8000, and the first LOADING step reports 5000 of 8000.
				long total = response.getEntity().getContentLength() + downLength;
				byte[] bytes = new byte[1024];
				int len = 0;
				// antsResponse must be set here, as isProgress is called on it without a check.
				if (antsResponse.isProgress()) {
					publishProgress(LOADING, total, downLength);
				}
				try {
					while (!isStop()) {
						len = inputStream.read(bytes);
						if (len == -1) {
							break;
						}
						fos.write(bytes, 0, len);
						downLength += len;
						if (antsResponse.isProgress()) {
							publishProgress(LOADING, total, downLength);
						}
					}
				} finally {
					fos.close();
					response.getEntity().consumeContent();
				}
				// A stop before the end of the body throws "user stop", with or without a known
				// length. The partial file is kept, so a later resume can continue from it.
				if (isStop() && len != -1) {
					throw new AntsException("user stop");
				}
				return dest;
			} else {
				return dest;
			}
		} else {
			String errorStr = "response status error code:" + statusCode;
			// On resume, a 416 gets a hint that the file may already be whole.
			if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && downRequest.isResume) {
				errorStr += "  maybe you have download complete.";
			}
			response.getEntity().consumeContent();
			throw new AntsException(errorStr);
		}

	}

}
