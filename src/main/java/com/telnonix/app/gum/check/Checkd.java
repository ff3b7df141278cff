/*
 * Holds a view, a message and request parameters as public fields.
 */
package com.telnonix.app.gum.check;

import android.view.View;

import com.telnonix.ants.request.AntsParams;

public class Checkd {

	public View view;
	public String msg;
	public AntsParams params;

}
