package com.telnonix.ants.impl;

import com.telnonix.ants.ICache;
import com.telnonix.ants.IConvert;
import com.telnonix.ants.IData;
import com.telnonix.ants.INetService;
import com.telnonix.ants.cache.Cache;
import com.telnonix.ants.impl.task.DataTask;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

import java.util.concurrent.Executor;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 网络数据服务
 * 
 * <pre>
 * 由 Ants.data(damon) 创建，每个 damon 一个
 * </pre>
 */
public class AntsHttp implements IData, INetService, ICache {

	private AbstractHttpClient httpClient;

	private Executor executor;

	private String host;

	private Damon damon;

	private NetSeviceConfig netSeviceConfig;

	private IConvert convert;

	private Cache<String, Object> cache;

	private Cache<String, Object> diskCache;

	private volatile boolean isStop = false;

	/**
	 * AUTO_CACHE 请求使用的缓存时间(毫秒)，默认 0：联网时每次重新获取，断网时用缓存
	 */
	private int commonCacheTime = 0;

	@Override
	public void configCommonCacheTime(int cacheTime) {
		this.commonCacheTime = cacheTime;
	}

	@Override
	public AntsRequest.Controller get(String path, AntsResponse<? extends Object> antsResponse, Object... templetes) {
		return get(String.format(path, templetes), null, antsResponse);
	}

	@Override
	public AntsRequest.Controller get(String path, AntsParams params, AntsResponse<? extends Object> antsResponse) {
		return request(dataRequest(path, params, RequestType.Get), antsResponse);
	}

	@Override
	public AntsRequest.Controller get(String path, AntsResponse<? extends Object> antsResponse) {
		return get(path, null, antsResponse);
	}

	@Override
	public AntsRequest.Controller post(String path, AntsParams params, AntsResponse<? extends Object> antsResponse) {
		return request(dataRequest(path, params, RequestType.Post), antsResponse);
	}

	@Override
	public AntsRequest.Controller refresh(String path, AntsParams params, AntsResponse<? extends Object> antsResponse) {
		DataRequest dataRequest = dataRequest(path, params, RequestType.Get);
		dataRequest.isRefresh = true;
		return request(dataRequest, antsResponse);
	}

	private DataRequest dataRequest(String path, AntsParams params, RequestType type) {
		DataRequest dataRequest = new DataRequest();
		dataRequest.action = path;
		dataRequest.params = params;
		dataRequest.type = type;
		return dataRequest;
	}

	@Override
	public <T> AntsRequest.Controller request(AntsRequest antsRequest, AntsResponse<T> response) {
		if (antsRequest instanceof DataRequest) {
			DataRequest dataRequest = (DataRequest) antsRequest;
			if (dataRequest.cacheTime == DataRequest.AUTO_CACHE) {
				dataRequest.cacheTime = commonCacheTime;
			}
		}
		DataTask<T> task = new DataTask<T>(antsRequest, response, this);
		task.goodJob();
		return task;
	}

	@Override
	public void setHttpClient(AbstractHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	@Override
	public AbstractHttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	@Override
	public Executor getExecutor() {
		return executor;
	}

	@Override
	public void start() {
		isStop = false;
	}

	@Override
	public void stop() {
		isStop = true;
	}

	@Override
	public boolean isStop() {
		return isStop;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setDamon(Damon damon) {
		this.damon = damon;
	}

	@Override
	public Damon getDamon() {
		return damon;
	}

	@Override
	public void setNetSeviceConfig(NetSeviceConfig netSeviceConfig) {
		this.netSeviceConfig = netSeviceConfig;
	}

	@Override
	public NetSeviceConfig getNetSeviceConfig() {
		return netSeviceConfig;
	}

	@Override
	public void setConvert(IConvert convert) {
		this.convert = convert;
	}

	@Override
	public IConvert getConvert() {
		return convert;
	}

	@Override
	public void setCache(Cache<String, Object> cache) {
		this.cache = cache;
	}

	@Override
	public void setDiskCache(Cache<String, Object> diskCache) {
		this.diskCache = diskCache;
	}

	@Override
	public Cache<String, Object> getCache() {
		return cache;
	}

	@Override
	public Cache<String, Object> getDiskCache() {
		return diskCache;
	}
}
