/*
 * Field annotation kept at runtime that gives a field two int values and a display class, which
 * must extend IBitmap.BitmapDisplay and defaults to VoidDisplay.
 */
package com.telnonix.app.annotation;

import com.telnonix.ants.IBitmap;
import com.telnonix.ants.impl.display.VoidDisplay;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Image {
	int defaultImage() default 0;

	int anim() default 0;

	Class<? extends IBitmap.BitmapDisplay> display() default VoidDisplay.class;
}
