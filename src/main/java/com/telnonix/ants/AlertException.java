/*
 * A thin AntsException subtype that only hands its message to the parent.
 */
package com.telnonix.ants;

/**
 * 针对服务器端错误的异常
 * 
 * <pre>
 * 客户端需要做相应提示
 * </pre>
 */
public class AlertException extends AntsException {

	private static final long serialVersionUID = 1L;

	public AlertException(String msg) {
		super(msg);
	}

}
