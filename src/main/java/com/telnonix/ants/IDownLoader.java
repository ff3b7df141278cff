/*
 * Download contract: each overload takes a path, an optional set of request parameters, a
 * destination File and an optional resume flag. It returns a controller for the running request
 * and delivers the result as a File through the response. FileRequest carries the destination and
 * resume flag.
 */
package com.telnonix.ants;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.request.AntsRequest;
import com.telnonix.ants.response.AntsResponse;

import java.io.File;

public interface IDownLoader {
	public AntsRequest.Controller download(String path, File dest, AntsResponse<File> response);

	public AntsRequest.Controller download(String path, File dest, boolean isResume, AntsResponse<File> response);

	public AntsRequest.Controller download(String path, AntsParams params, File dest, AntsResponse<File> response);

	public AntsRequest.Controller download(String path, AntsParams params, File dest, boolean isResume, AntsResponse<File> response);

	public static class FileRequest extends AntsRequest {
		public File dest = null;
		public boolean isResume = false;
	}
}
