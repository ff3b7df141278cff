/*
 * Base for callbacks that yield a File; unlike data responses, it asks for loading progress.
 */
package com.telnonix.ants.response;

import java.io.File;

public abstract class FileResponse implements AntsResponse<File> {
	
	@Override
	public boolean isProgress() {
		return true;
	}
}
