package com.norlelor.annotation.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host app's module annotation, which can't be had here: names a module, the API it
 * serves and whether it belongs to the v2 module framework.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Module {
    Class<?> api();

    boolean v2() default false;

    String value();
}
