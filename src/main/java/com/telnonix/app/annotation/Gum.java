/*
 * Field annotation kept at runtime so reflection can read a resource id, a JSON field name and a
 * format string for a field, each defaulting to 0 or empty.
 */
package com.telnonix.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Gum {
	int resId() default 0;

	/** 指定该字段对应的jsonField */
	String jsonField() default "";

	/** 指定格式 */
	String format() default "";
}
