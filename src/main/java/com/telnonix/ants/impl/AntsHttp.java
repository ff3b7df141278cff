/*
 * Turns get, post and refresh calls into DataRequest objects and runs each one in a DataTask,
 * which is also returned as the Controller. Every request passes through request(). There, a
 * cacheTime still set to AUTO_CACHE is replaced by the service-wide commonCacheTime before the
 * task is built, so configCommonCacheTime affects only requests made after it.
 */
package com.telnonix.ants.impl;

import com.telnonix.ants.IData;
import com.telnonix.ants.impl.task.DataTask;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

/**
 * 网络数据服务
 * 
 * <pre>
 * 由 Ants.data(damon) 创建，每个 damon 一个
 * </pre>
 */
public class AntsHttp extends AbstractNetService implements IData {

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
		// For example, get("/user/%s", r, "42") requests "/user/42" with no params. A call without
		// template values resolves to the non-varargs get(path, response) instead.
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
		// The same GET as get(), except that isRefresh is set for DataTask to read.
		dataRequest.isRefresh = true;
		return request(dataRequest, antsResponse);
	}

	/**
	 * cacheTime is left at DataRequest's own default, so request() decides whether AUTO_CACHE
	 * applies.
	 */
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
			// Only DataRequest has a cacheTime; other request types pass through unchanged. The
			// caller's object is changed in place, so if it is submitted again it keeps the time
			// already resolved.
			if (dataRequest.cacheTime == DataRequest.AUTO_CACHE) {
				dataRequest.cacheTime = commonCacheTime;
			}
		}
		DataTask<T> task = new DataTask<T>(antsRequest, response, this);
		task.goodJob();
		return task;
	}

}
