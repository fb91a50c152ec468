/*
 * Runtime-retained field annotation carrying a name, defaulting to "[noname]", and a description,
 * defaulting to empty, readable through reflection.
 */
package com.quavilix.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * quavilix parameter on. class filed.
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ElParameter
{
	public String name() default "[noname]";
	public String desc() default "";
}
