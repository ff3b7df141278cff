/*
 * Turns every download overload into one FileRequest that is always a GET. Missing arguments
 * default to no params and no resume. The request is run in a DownLoadTask that is returned as the
 * Controller. Nothing here checks dest or the path; the destination file and the resume flag
 * travel on the request for the task to use.
 */
package com.telnonix.ants.impl;

import com.telnonix.ants.IDownLoader;
import com.telnonix.ants.impl.task.DownLoadTask;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.request.AntsRequest.RequestType;
import com.telnonix.ants.response.AntsResponse;

import java.io.File;

/**
 * 文件下载
 * 
 * <pre>
 * GET 下载到目标文件，参数拼在地址上；isResume 时从已有长度续传
 * </pre>
 */
public class DownLoader extends AbstractNetService implements IDownLoader {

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
		// request() accepts any AntsRequest and does not check that it is a FileRequest.
		return request(fileRequest, response);
	}

	@Override
	public <T> AntsRequest.Controller request(AntsRequest antsRequest, AntsResponse<T> response) {
		DownLoadTask<T> task = new DownLoadTask<T>(antsRequest, response, this);
		task.goodJob();
		return task;
	}

}
