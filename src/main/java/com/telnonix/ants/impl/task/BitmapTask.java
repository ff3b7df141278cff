/*
 * Loads an image with a GET: the body is written to a file in the image cache directory, turned
 * into a Bitmap by the service's converter and shaped by the request's display, then kept in the
 * memory cache. The memory key is the file name plus "@@" and the display's subKey, while the disk
 * lookup uses the file name alone, so one downloaded file serves every display of the same URL.
 * The service must implement ICache, as each cache method casts it.
 */
package com.telnonix.ants.impl.task;

import android.graphics.Bitmap;

import com.telnonix.BurroDebug;
import com.telnonix.ants.Ants;
import com.telnonix.ants.IBitmap.BitmapRequest;
import com.telnonix.ants.ICache;
import com.telnonix.ants.INetService;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;
import com.telnonix.app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class BitmapTask<T> extends AbstractTask<T> {
	@Override
	protected void makeUri() {
		super.makeUri();
		if (uuId != null) {
			uuId = uuId.replace("/", "").replace(":", "").replace("?", "").replace("&", "") + ".cache";
			BitmapRequest bitmapRequest = (BitmapRequest) antsRequest;
			if (bitmapRequest.bitmapDisplay != null) {

				uuId += "@@" + bitmapRequest.bitmapDisplay.subKey();
			}
		}
	}

	public BitmapTask(AntsRequest antsRequest, AntsResponse<T> antsResponse, INetService netService) {
		super(antsRequest, antsResponse, netService);
	}

	/**
	 * Only a 200 answer is saved. Any other status consumes the body and returns null, which the
	 * task reports as a failure. A saved download returns the File, which convertData decodes.
	 */
	@Override
	protected Object adapterHttpResponse(HttpResponse response) throws IOException {
		Object entity = null;
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			if (BurroDebug.dataEable()) {
				BurroDebug.dataf("[Receive]:%s", uri.toString());
				BurroDebug.dataf("[Size]:%s", CommonUtils.fomatSize(response.getEntity().getContentLength()));
			}
			InputStream is = response.getEntity().getContent();

			// The display part of the key is dropped, so the file name matches the key
			// checkDataFromDiskCache uses.
			File dest = new File(Ants.imageCacheBase(), uuId.split("@@")[0]);
			// Each load copies into its own file beside it, so loads of one URL never cut each
			// other's copy.
			File part = File.createTempFile(dest.getName(), ".part", dest.getParentFile());

			OutputStream os = null;
			boolean whole = false;
			try {
				os = new FileOutputStream(part);
				byte[] buffer = new byte[8 * 1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.flush();
				whole = true;
			} finally {
				// Both streams are closed, and a file cut short is not left in the cache.
				if (os != null)
					os.close();
				is.close();
				if (!whole)
					part.delete();
			}
			// An empty body is deleted and returns null, which is then reported as a failure. A
			// whole copy replaces the cache file in one rename, so a reader always finds it whole.
			if (part.length() == 0 || !part.renameTo(dest)) {
				part.delete();
				dest = null;
			}
			entity = dest;

		} else {
			response.getEntity().consumeContent();
		}
		return entity;
	}

	@Override
	protected Object checkDataFromDiskCache() {
		ICache mCache = (ICache) netService;
		return mCache.getDiskCache() != null ? mCache.getDiskCache().get(uuId.split("@@")[0]) : null;
	}

	@Override
	protected Object checkEntityFromCache() {
		// A memory hit is also recorded as the "Ants_Memery_Has" attribute of the request's HTTP
		// context.
		ICache mCache = (ICache) netService;
		Object out = null;
		if (mCache.getCache() != null) {
			out = mCache.getCache().get(uuId);
			if (out != null) {
				antsRequest.getHttpContext().setAttribute("Ants_Memery_Has", "Y");
			}
		}
		return out;

	}

	/**
	 * Without a converter, or when decoding gives null, the result is null. The display runs after
	 * decoding, so the memory cache holds the displayed bitmap.
	 */
	@Override
	protected Object convertData(Object disData) {
		Object out = null;
		if (netService.getConvert() != null) {
			out = netService.getConvert().converFrom(disData, Bitmap.class);
			BitmapRequest bitmapRequest = (BitmapRequest) antsRequest;
			if (out != null && bitmapRequest.bitmapDisplay != null)
				out = bitmapRequest.bitmapDisplay.preDisplay((Bitmap) out);
		}
		return out;
	}

	@Override
	protected void dataToCache(Object data) {
		ICache mCache = (ICache) netService;
		if (data != null && mCache.getCache() != null) {

			mCache.getCache().put(uuId, data);
		}
	}

	/**
	 * Nothing to store here, since adapterHttpResponse already wrote the file under the same name
	 * checkDataFromDiskCache looks up.
	 */
	@Override
	protected void dataToDiskCache(Object data) {
	}

	@Override
	protected boolean isNeedCacheData() {
		return true;
	}

	@Override
	protected boolean isNeedReadCache() {
		return true;
	}

	@Override
	protected Object doRequest() throws Exception {
		// With the WiFi-only setting and no WiFi, this returns null and the load is reported as a
		// failure. Cached images still load, since the caches are read first.
		if (Ants.onlyLoadBitmapInWifi && !Ants.isInWifi())
			return null;
		return super.doRequest();
	}
}
