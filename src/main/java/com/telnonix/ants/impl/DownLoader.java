package com.telnonix.ants.impl;

import com.telnonix.ants.IConvert;
import com.telnonix.ants.IDownLoader;
import com.telnonix.ants.INetService;
import com.telnonix.ants.impl.task.DownLoadTask;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

import java.io.File;
import java.util.concurrent.Executor;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 文件下载
 * 
 * <pre>
 * GET 下载到目标文件，参数拼在地址上；isResume 时从已有长度续传
 * </pre>
 */
public class DownLoader implements IDownLoader, INetService {

	private AbstractHttpClient httpClient;

	private Executor executor;

	private String host;

	private Damon damon;

	private NetSeviceConfig netSeviceConfig;

	private IConvert convert;

	private volatile boolean isStop = false;

	@Override
	public AntsRequest.Controller download(String path, File dest, AntsResponse<File> response) {
		return download(path, null, dest, false, response);
	}

	@Override
	public AntsRequest.Controller download(String path, File dest, boolean isResume, AntsResponse<File> response) {
		return download(path, null, dest, isResume, response);
	}

	@Override
	public AntsRequest.Controller download(String path, AntsParams params, File dest, AntsResponse<File> response) {
		return download(path, params, dest, false, response);
	}

	@Override
	public AntsRequest.Controller download(String path, AntsParams params, File dest, boolean isResume, AntsResponse<File> response) {
		FileRequest fileRequest = new FileRequest();
		fileRequest.action = path;
		fileRequest.params = params;
		fileRequest.type = RequestType.Get;
		fileRequest.dest = dest;
		fileRequest.isResume = isResume;
		return request(fileRequest, response);
	}

	@Override
	public <T> AntsRequest.Controller request(AntsRequest antsRequest, AntsResponse<T> response) {
		DownLoadTask<T> task = new DownLoadTask<T>(antsRequest, response, this);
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
}
