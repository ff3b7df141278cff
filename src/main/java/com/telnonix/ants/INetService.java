/*
 * The contract shared by the network services that Ants sets up. A service gets an HttpClient, an
 * Executor, a host, a Damon identity and a converter injected before use. request then runs an
 * AntsRequest and reports through an AntsResponse. start, stop and isStop toggle whether the
 * service is active.
 */
package com.telnonix.ants;

import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;

import java.util.concurrent.Executor;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 网络服务模式规范
 */
public interface INetService {
	public void setHttpClient(AbstractHttpClient httpClient);

	public AbstractHttpClient getHttpClient();

	public <T> AntsRequest.Controller request(AntsRequest antsRequest, AntsResponse<T> response);

	/**
	 * 注入执行者
	 * 
	 * @param executor
	 */
	public void setExecutor(Executor executor);

	public Executor getExecutor();

	/**
	 * start : 启动服务
	 * 
	 * stop : 调用此方法停止整个通信
	 */
	public void start();

	public void stop();

	/**
	 * 判断服务是否停止
	 * 
	 * @return true停止
	 */
	public boolean isStop();

	/**
	 * 设置主机地址
	 * 
	 * @param host
	 */
	public void setHost(String host);

	public String getHost();

	/**
	 * 服务标识
	 */
	public static interface Damon {
	}

	/**
	 * Ants keys its service maps by this value, so the implementing type's equals and hashCode
	 * decide which callers share a service.
	 */
	public void setDamon(Damon damon);

	public Damon getDamon();

	public static interface NetSeviceConfig {
	}

	public void setNetSeviceConfig(NetSeviceConfig netSeviceConfig);

	public NetSeviceConfig getNetSeviceConfig();

	public void setConvert(IConvert convert);

	public IConvert getConvert();
	
	
}
