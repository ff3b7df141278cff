/*
 * Holds the state every network service shares, each item set from outside through a setter and
 * returned unchanged by its getter. There are no defaults and no null checks: any getter returns
 * null until its setter has been called. Subclasses add only request() and the public calls that
 * build requests for it. start() and stop() only flip a flag. Because the field is private, other
 * code can see that flag only through isStop().
 */
package com.telnonix.ants.impl;

import com.telnonix.ants.ICache;
import com.telnonix.ants.IConvert;
import com.telnonix.ants.INetService;
import com.telnonix.ants.cache.Cache;

import java.util.concurrent.Executor;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 网络服务的公共部分：客户端、执行者、主机、标识、转换与缓存，由 Ants 注入
 */
public abstract class AbstractNetService implements INetService, ICache {

	private AbstractHttpClient httpClient;

	private Executor executor;

	private String host;

	private Damon damon;

	private NetSeviceConfig netSeviceConfig;

	private IConvert convert;

	/**
	 * The memory cache and the disk cache are separate objects, and nothing here keeps them in
	 * step.
	 */
	private Cache<String, Object> cache;

	private Cache<String, Object> diskCache;

	/**
	 * volatile, so a stop() made on one thread is seen at once by another thread that reads
	 * isStop().
	 */
	private volatile boolean isStop = false;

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
