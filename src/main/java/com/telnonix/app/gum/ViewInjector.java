/*
 * Contract for setting a value on a view; returning true tells Gums the view was handled.
 */
package com.telnonix.app.gum;

import android.view.View;

import com.telnonix.ants.INetService;
import com.telnonix.app.annotation.Gum;

import java.lang.reflect.Field;

public interface ViewInjector {
	public boolean inject(INetService.Damon damon,View view, Object value, Gum gum, Field field);
}
