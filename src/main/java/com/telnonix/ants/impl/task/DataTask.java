package com.telnonix.ants.impl.task;

import com.telnonix.BurroDebug;
import com.telnonix.ants.AlertException;
import com.telnonix.ants.Ants;
import com.telnonix.ants.ICache;
import com.telnonix.ants.IData.DataRequest;
import com.telnonix.ants.INetService;
import com.telnonix.ants.ITask;
import com.telnonix.ants.TodoException;
import com.telnonix.ants.cache.CacheEntity;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.nutz.lang.Mirror;

public class DataTask<T> extends AbstractTask<T> implements ITask {

	public DataTask(AntsRequest antsRequest, AntsResponse<T> antsResponse, INetService netService) {
		super(antsRequest, antsResponse, netService);
	}

	@Override
	protected Object adapterHttpResponse(HttpResponse response) throws IOException {
		Object out = null;
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_OK) {
			if (BurroDebug.dataEable())
				BurroDebug.dataf("[Receive]:%s", uri.toString());
			out = EntityUtils.toString(response.getEntity());
			if (BurroDebug.printDatasEable())
				BurroDebug.printDatas(out.toString());
		} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
			response.getEntity().consumeContent();
			throw new TodoException(response.getFirstHeader("location").getValue());
		} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
			response.getEntity().consumeContent();
			throw new AlertException("404 not found!");
		}

		else {
			response.getEntity().consumeContent();

		}

		return out;
	}

	@Override
	protected Object checkDataFromDiskCache() {
		ICache mCache = (ICache) netService;
		Object out = null;
		if (mCache.getDiskCache() != null) {
			CacheEntity caEntity = (CacheEntity) mCache.getDiskCache().get(uuId);
			if (caEntity != null) {
				// Offline, an expired entry is still returned, so stale data is used rather than
				// none. When connected, it is ignored and the request goes to the network.
				if (!caEntity.isInvalid() || !Ants.isConnect) {
					out = caEntity.getData();
				}
			}
		}
		return out;
	}

	@Override
	protected Object checkEntityFromCache() {
		ICache mCache = (ICache) netService;
		Object out = null;
		if (mCache.getCache() != null) {
			CacheEntity caEntity = (CacheEntity) mCache.getCache().get(uuId);
			if (caEntity != null) {
				if (!caEntity.isInvalid() || !Ants.isConnect) {
					out = caEntity.getData();
				}
			}
		}
		return out;
	}

	@Override
	protected Object convertData(Object disData) {
		Object out = null;
		if (netService.getConvert() != null && antsResponse != null) {
			// The target class is the first type argument in the generic superclass of the
			// response's class, so a response written as new AntsResponse<User>(){} converts to
			// User. Without a response or a converter the result is null.
			Class<?> clz = Mirror.getTypeParam(antsResponse.getClass(), 0);
			out = netService.getConvert().converFrom(disData, clz);

		}
		return out;
	}

	/**
	 * Set by isNeedCacheData, which doInBackground calls before each store, so entries expire
	 * cacheTime milliseconds after that call. For example, a cacheTime of 60000 keeps data fresh
	 * for one minute.
	 */
	private long invalidTime;

	@Override
	protected void dataToCache(Object data) {
		ICache mCache = (ICache) netService;
		if (data != null && mCache.getCache() != null) {
			CacheEntity caEntity = new CacheEntity();
			caEntity.setData(data);
			caEntity.setInvalidTime(invalidTime);
			mCache.getCache().put(uuId, caEntity);
		}
	}

	@Override
	protected void dataToDiskCache(Object data) {
		ICache mCache = (ICache) netService;
		if (data != null && mCache.getDiskCache() != null) {
			CacheEntity caEntity = new CacheEntity();
			caEntity.setData(data);
			caEntity.setInvalidTime(invalidTime);
			mCache.getDiskCache().put(uuId, caEntity);
		}
	}

	@Override
	protected boolean isNeedCacheData() {
		// Only GET results are cached.
		boolean isGet = antsRequest.type == RequestType.Get;
		if (isGet) {
			DataRequest dataRequest = (DataRequest) antsRequest;
			invalidTime = System.currentTimeMillis() + dataRequest.cacheTime;
		}
		return isGet;
	}

	@Override
	protected boolean isNeedReadCache() {
		boolean need = false;
		if (antsRequest.type == RequestType.Get) {
			DataRequest dataRequest = (DataRequest) antsRequest;
			// GET reads the cache unless the request asks for a refresh while connected. Offline,
			// a refresh still reads it.
			need = (Ants.isConnect && dataRequest.isRefresh) ? false : true;
		} else if (antsRequest.type == RequestType.Get) {
			need = true;
		}
		return need;
	}

}
