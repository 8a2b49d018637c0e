/*
 * Stand-in for the JS page runtime's method annotation (a JS engine host, not rebuilt here): the
 * name under which the JS page calls the method, and "sync" when the call waits for its result.
 */
package com.autonavi.minimap.ajx3.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AjxMethod {
    String value();

    String invokeMode() default "";
}
