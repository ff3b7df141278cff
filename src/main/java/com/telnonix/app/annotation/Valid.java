/*
 * Field annotation kept at runtime that attaches validation settings to a field: a valid string,
 * JSON field name, input type (Text by default), hint, tip and a required flag defaulting to
 * false.
 */
package com.telnonix.app.annotation;

import com.telnonix.app.gum.check.InputType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Valid {
	String valid() default "";

	String jsonField() default "";

	InputType inputType() default InputType.Text;

	String hint() default "";

	String tip() default "";

	boolean required() default false;
}
