/*
 * Callback contract for showing a message and for showing or hiding a progress indicator.
 */
package com.telnonix.app;

public interface ProgressAble {

	public abstract void tip(String msg);

	public abstract void progressBar(boolean isHidde);

}
