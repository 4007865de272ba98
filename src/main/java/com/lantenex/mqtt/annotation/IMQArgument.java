/*
 * A required name/value pair usable only inside other annotations, as in exchange, queue and
 * listener arguments.
 */
package com.lantenex.mqtt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IMQArgument {
    String name();

    String value();
}
