package com.telnonix.ants;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;

/**
 * 网络数据获取
 * 
 * <pre>
 * 这里定了一些常规操作
 * </pre>
 */

public interface IData {
	
	public void configCommonCacheTime(int cacheTime);
	
	public AntsRequest.Controller get(String path, AntsResponse<? extends Object> antsResponse, Object... templetes);
	
	/**
	 * GET 请求
	 * 
	 * @param path
	 * @param params
	 * @param antsResponse
	 */
	public AntsRequest.Controller get(String path, AntsParams params, AntsResponse<? extends Object> antsResponse);

	/**
	 * 无参数的 GET 请求
	 * 
	 * @param path
	 * @param antsResponse
	 */
	public AntsRequest.Controller get(String path, AntsResponse<? extends Object> antsResponse);

	/**
	 * POST 请求
	 * 
	 * @param path
	 * @param params
	 * @param antsResponse
	 */
	public AntsRequest.Controller post(String path, AntsParams params, AntsResponse<? extends Object> antsResponse);

	/**
	 * 刷新URL 操作，指从网络服务器端重新获取数据覆盖缓存
	 * 
	 * @param path
	 * @param params
	 * @param antsResponse
	 */
	public AntsRequest.Controller refresh(String path, AntsParams params, AntsResponse<? extends Object> antsResponse);

	public static class DataRequest extends AntsRequest {
		/**
		 * -1 marks cacheTime as automatic rather than a duration, so -1 can never be used as a
		 * real cache time.
		 */
		public static final int AUTO_CACHE = -1;
		/**
		 * 是否刷新(覆盖原有缓存)
		 */
		public boolean isRefresh = false;

		/**
		 * 缓存时间,默认是AUTO_CACHE
		 */
		public int cacheTime = AUTO_CACHE;
	}
}
