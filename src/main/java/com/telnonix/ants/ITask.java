/*
 * A request controller that also exposes an identifier and a completion call.
 */
package com.telnonix.ants;

import com.telnonix.ants.request.AntsRequest;

public interface ITask extends AntsRequest.Controller {
	public String getUuid();

	/**
	 * 完成任务
	 */
	public void goodJob();
}
